package com.amazon.coral.model.immutable;

import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable IntegerModel.
 *
 */
public class ImmutableIntegerModel
    extends ImmutableModel
    implements IntegerModel {

    /**
     * Create an ImmutableIntegerModel.
     *
     * @param toCopy The IntegerModel to be copied.
     */
    public ImmutableIntegerModel(IntegerModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onIntegerModel so visitors receive this immutable copy, not the source
        // model.
        visitor.onIntegerModel(this);
    }

}

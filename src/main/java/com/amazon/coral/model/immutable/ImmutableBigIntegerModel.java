package com.amazon.coral.model.immutable;

import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable BigIntegerModel.
 *
 */
public class ImmutableBigIntegerModel
    extends ImmutableModel
    implements BigIntegerModel {

    /**
     * Create an ImmutableBigIntegerModel
     *
     * @param toCopy The BigIntegerModel to be copied
     */
    public ImmutableBigIntegerModel(BigIntegerModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onBigIntegerModel so visitors receive this immutable copy, not the source
        // model.
        visitor.onBigIntegerModel(this);
    }

}

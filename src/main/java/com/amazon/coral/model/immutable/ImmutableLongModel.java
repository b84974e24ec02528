package com.amazon.coral.model.immutable;

import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable LongModel
 *
 */
public class ImmutableLongModel
    extends ImmutableModel
    implements LongModel {

    /**
     * Create an ImmutableLongModel
     *
     * @param toCopy The LongModel to be copied.
     */
    public ImmutableLongModel(LongModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onLongModel so visitors receive this immutable copy, not the source.
        visitor.onLongModel(this);
    }

}

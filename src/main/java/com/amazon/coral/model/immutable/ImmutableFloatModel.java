package com.amazon.coral.model.immutable;

import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable FloatModel
 *
 */
public class ImmutableFloatModel
    extends ImmutableModel
    implements FloatModel {

    /**
     * Create an ImmutableFloatModel
     *
     * @param toCopy The FloatModel to be copied.
     */
    public ImmutableFloatModel(FloatModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onFloatModel so visitors receive this immutable copy, not the source.
        visitor.onFloatModel(this);
    }

}

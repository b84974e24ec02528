package com.amazon.coral.model.immutable;

import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable DoubleModel.
 *
 */
public class ImmutableDoubleModel
    extends ImmutableModel
    implements DoubleModel {

    /**
     * Create an ImmutableDoubleModel.
     *
     * @param toCopy The DoubleModel to be copied.
     */
    public ImmutableDoubleModel(DoubleModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onDoubleModel so visitors receive this immutable copy, not the source.
        visitor.onDoubleModel(this);
    }

}

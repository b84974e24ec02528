package com.amazon.coral.model.immutable;

import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable BooleanModel
 *
 */
public class ImmutableBooleanModel
    extends ImmutableModel
    implements BooleanModel {

    /**
     * Create an ImmutableBooleanModel.
     *
     * @param toCopy The BooleanModel to be copied.
     */
    public ImmutableBooleanModel(BooleanModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onBooleanModel so visitors receive this immutable copy, not the source
        // model.
        visitor.onBooleanModel(this);
    }

}

/*
 * Passes BooleanModel.class to BasicModel as its model type and dispatches any visitor to
 * onBooleanModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic BooleanModel implementation.</p>
 */
public class BasicBooleanModel extends BasicModel implements BooleanModel {

    public BasicBooleanModel() {
        super(BooleanModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onBooleanModel(this);
    }
}

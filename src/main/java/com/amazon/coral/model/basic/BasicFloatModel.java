/*
 * Passes FloatModel.class to BasicModel as its model type and dispatches any visitor to
 * onFloatModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic FloatModel implementation.</p>
 */
public class BasicFloatModel extends BasicModel implements FloatModel {

    public BasicFloatModel() {
        super(FloatModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onFloatModel(this);
    }
}

/*
 * Passes DoubleModel.class to BasicModel as its model type and dispatches any visitor to
 * onDoubleModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic DoubleModel implementation.</p>
 */
public class BasicDoubleModel extends BasicModel implements DoubleModel {

    public BasicDoubleModel() {
        super(DoubleModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onDoubleModel(this);
    }
}

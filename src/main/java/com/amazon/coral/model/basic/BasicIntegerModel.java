/*
 * Passes IntegerModel.class to BasicModel as its model type and dispatches any visitor to
 * onIntegerModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic IntegerModel implementation.</p>
 */
public class BasicIntegerModel extends BasicModel implements IntegerModel {

    public BasicIntegerModel() {
        super(IntegerModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onIntegerModel(this);
    }
}

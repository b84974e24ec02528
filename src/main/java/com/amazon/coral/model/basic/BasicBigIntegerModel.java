/*
 * Passes BigIntegerModel.class to BasicModel as its model type and dispatches any visitor to
 * onBigIntegerModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic BigIntegerModel implementation.</p>
 */
public class BasicBigIntegerModel extends BasicModel implements BigIntegerModel {

    public BasicBigIntegerModel() {
        super(BigIntegerModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onBigIntegerModel(this);
    }
}

/*
 * Passes LongModel.class to BasicModel as its model type and dispatches any visitor to onLongModel
 * with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic LongModel implementation.</p>
 */
public class BasicLongModel extends BasicModel implements LongModel {

    public BasicLongModel() {
        super(LongModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onLongModel(this);
    }
}

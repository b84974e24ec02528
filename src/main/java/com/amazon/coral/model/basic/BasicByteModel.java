/*
 * Passes ByteModel.class to BasicModel as its model type and dispatches any visitor to onByteModel
 * with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic ByteModel implementation.</p>
 */
public class BasicByteModel extends BasicModel implements ByteModel {

    public BasicByteModel() {
        super(ByteModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onByteModel(this);
    }
}

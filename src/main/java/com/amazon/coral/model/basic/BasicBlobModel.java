/*
 * Passes BlobModel.class to BasicModel as its model type and dispatches any visitor to onBlobModel
 * with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic BlobModel implementation.</p>
 */
public class BasicBlobModel extends BasicModel implements BlobModel {

    public BasicBlobModel() {
        super(BlobModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onBlobModel(this);
    }
}

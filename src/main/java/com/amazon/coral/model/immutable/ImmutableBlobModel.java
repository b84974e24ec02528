package com.amazon.coral.model.immutable;

import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable BlobModel
 *
 */
public class ImmutableBlobModel 
    extends ImmutableModel
    implements BlobModel {

    /**
     * Create an ImmutableBlobModel
     *
     * @param toCopy The BlobModel to be copied.
     */
    public ImmutableBlobModel(BlobModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onBlobModel so visitors receive this immutable copy, not the source.
        visitor.onBlobModel(this);
    }

}

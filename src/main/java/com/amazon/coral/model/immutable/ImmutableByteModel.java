package com.amazon.coral.model.immutable;

import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable ByteModel
 *
 */
public class ImmutableByteModel
    extends ImmutableModel
    implements ByteModel {

    /**
     * Create an ImmutableByteModel.
     *
     * @param toCopy The ByteModel to be copied.
     */
    public ImmutableByteModel(ByteModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onByteModel so visitors receive this immutable copy, not the source.
        visitor.onByteModel(this);
    }

}

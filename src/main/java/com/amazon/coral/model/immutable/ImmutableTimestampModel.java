/*
 * Immutable copy of a TimestampModel that adds no state of its own and sends visitors to
 * onTimestampModel.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.TimestampModel;

public class ImmutableTimestampModel extends ImmutableModel implements TimestampModel {

    public ImmutableTimestampModel(TimestampModel toCopy) {
        super(toCopy);
    }

    public void accept(ModelVisitor visitor) {
        visitor.onTimestampModel(this);
    }

}

/*
 * Passes TimestampModel.class to BasicModel as its model type and dispatches any visitor to
 * onTimestampModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.TimestampModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic TimestampModel implementation.</p>
 */
public class BasicTimestampModel extends BasicModel implements TimestampModel {

    public BasicTimestampModel() {
        super(TimestampModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onTimestampModel(this);
    }
}

/*
 * Passes ShortModel.class to BasicModel as its model type and dispatches any visitor to
 * onShortModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic ShortModel implementation.</p>
 */
public class BasicShortModel extends BasicModel implements ShortModel {

    public BasicShortModel() {
        super(ShortModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onShortModel(this);
    }
}

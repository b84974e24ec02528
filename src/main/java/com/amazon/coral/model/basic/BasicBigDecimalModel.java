/*
 * Passes BigDecimalModel.class to BasicModel as its model type and dispatches any visitor to
 * onBigDecimalModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic BigDecimalModel implementation.</p>
 */
public class BasicBigDecimalModel extends BasicModel implements BigDecimalModel {

    public BasicBigDecimalModel() {
        super(BigDecimalModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onBigDecimalModel(this);
    }
}

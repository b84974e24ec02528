package com.amazon.coral.model.immutable;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable BigDecimalModel
 *
 */
public class ImmutableBigDecimalModel
    extends ImmutableModel
    implements BigDecimalModel {

    /**
     * Create an ImmutableBigDecimalModel
     *
     * @param toCopy The BigDecimalModel to be copied.
     */
    public ImmutableBigDecimalModel(BigDecimalModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onBigDecimalModel so visitors receive this immutable copy, not the source
        // model.
        visitor.onBigDecimalModel(this);
    }

}

/*
 * Immutable copy of a ShortModel that adds no state of its own and sends visitors to onShortModel.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ShortModel;

public class ImmutableShortModel extends ImmutableModel implements ShortModel {

    public ImmutableShortModel(ShortModel toCopy) {
        super(toCopy);
    }

    public void accept(ModelVisitor visitor) {
        visitor.onShortModel(this);
    }

}

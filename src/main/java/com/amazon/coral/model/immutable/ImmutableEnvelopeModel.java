package com.amazon.coral.model.immutable;

import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * An immutable EnvelopeModel
 *
 */
public class ImmutableEnvelopeModel
    extends ImmutableModel
    implements EnvelopeModel {

    /**
     * Create a new ImmutableEnvelopeModel.
     *
     * @param toCopy The EnvelopeModel to copy.
     */
    public ImmutableEnvelopeModel(EnvelopeModel toCopy) {
        super(toCopy);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        // Dispatches to onEnvelopeModel so visitors receive this immutable copy, not the source
        // model.
        visitor.onEnvelopeModel(this);
    }

}

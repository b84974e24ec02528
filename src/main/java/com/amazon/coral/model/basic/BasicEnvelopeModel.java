/*
 * Passes EnvelopeModel.class to BasicModel as its model type and dispatches any visitor to
 * onEnvelopeModel with itself.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.ModelVisitor;

/**
 * <p>A basic EnvelopeModel implementation.</p>
 */
public class BasicEnvelopeModel extends BasicModel implements EnvelopeModel {

    public BasicEnvelopeModel() {
        super(EnvelopeModel.class);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onEnvelopeModel(this);
    }
}

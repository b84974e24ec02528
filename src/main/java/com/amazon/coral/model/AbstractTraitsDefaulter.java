package com.amazon.coral.model;

import com.amazon.coral.model.basic.BasicModel;

/**
 * Base of the visitors that add default traits to the models of an index.
 */
public abstract class AbstractTraitsDefaulter extends AbstractModelVisitor {

    /**
     * Sets the traits on the model unless it already carries traits of the same type. The model
     * must be a {@link BasicModel}.
     */
    protected void defaultTraits(final Model model, final Traits traits) {
        if (model.getTraits(traits.getTraitsType()) == null) {
            ((BasicModel) model).setTraits(traits);
        }
    }
}

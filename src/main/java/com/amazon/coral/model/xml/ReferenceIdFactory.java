package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;

/**
 * Makes ids with the rules of the model elements' names (see {@link Helper}).
 */
class ReferenceIdFactory implements ModelIdGenerationStrategy {

    @Override
    public Model.Id createId(final Definition root, final Definition d, final String name) {
        return Helper.createId(root, d, name);
    }
}

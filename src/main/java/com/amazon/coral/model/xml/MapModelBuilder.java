/*
 * Builds a map model whose key and value are references to the types named by its children's
 * target attributes.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicMapModel;

class MapModelBuilder implements ModelBuilder {

    @Override
    public Model build(final Definition root, final Definition d) {
        final BasicMapModel model = ModelBuilder.named(new BasicMapModel(), root, d);
        for (final Definition child : d.getChildren()) {
            // Any child not named key is taken as the value; with several children, the last key
            // and the last value win.
            if ("key".equals(child.getName())) {
                model.setKeyModel(ModelBuilder.reference(root, child, model.getId(), "key"));
            } else {
                model.setValueModel(ModelBuilder.reference(root, child, model.getId(), "value"));
            }
        }
        return model;
    }
}

/*
 * Builds a service model whose operations are the ids named by its children's target attributes.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicServiceModel;

class ServiceModelBuilder implements ModelBuilder {

    @Override
    public Model build(final Definition root, final Definition d) {
        final BasicServiceModel model = ModelBuilder.named(new BasicServiceModel(), root, d);
        for (final Definition operation : d.getChildren()) {
            // Operations are added in child order, one for each child, whatever the child's name.
            model.addOperation(Helper.createId(root, operation, operation.getAttribute("target")));
        }
        return model;
    }
}

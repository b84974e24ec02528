/*
 * Builds a float model whose only setting is the id named by the element's name attribute.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicFloatModel;

class FloatModelBuilder implements ModelBuilder {

    @Override
    public Model build(final Definition root, final Definition d) {
        return ModelBuilder.named(new BasicFloatModel(), root, d);
    }
}

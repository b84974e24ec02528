/*
 * Builds a big-integer model whose only setting is the id named by the element's name attribute.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicBigIntegerModel;

class BigIntegerModelBuilder implements ModelBuilder {

    @Override
    public Model build(final Definition root, final Definition d) {
        return ModelBuilder.named(new BasicBigIntegerModel(), root, d);
    }
}

/*
 * Builds a string model named by the element, taking its encoding from the optional encoding
 * attribute.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicStringModel;

class StringModelBuilder implements ModelBuilder {

    @Override
    public Model build(final Definition root, final Definition d) {
        final BasicStringModel model = ModelBuilder.named(new BasicStringModel(), root, d);
        final String encoding = d.getAttribute("encoding");
        // Without the attribute, the model keeps whatever encoding BasicStringModel starts with.
        if (encoding != null) {
            model.setEncoding(encoding);
        }
        return model;
    }
}

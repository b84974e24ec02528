/*
 * Builds an operation model from its children: input and output set single targets, and every
 * other child adds an error target.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicOperationModel;

class OperationModelBuilder implements ModelBuilder {

    @Override
    public Model build(final Definition root, final Definition d) {
        final BasicOperationModel model = ModelBuilder.named(new BasicOperationModel(), root, d);
        for (final Definition child : d.getChildren()) {
            // The target id is built the same way whatever role the child plays.
            final Model.Id target = Helper.createId(root, child, child.getAttribute("target"));
            switch (child.getName()) {
            case "input":
                model.setInput(target);
                break;
            case "output":
                model.setOutput(target);
                break;
            default:
                // Errors accumulate in child order, while a repeated input or output overwrites
                // the earlier one.
                model.addError(target);
                break;
            }
        }
        return model;
    }
}

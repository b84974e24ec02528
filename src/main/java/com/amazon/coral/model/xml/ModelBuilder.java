package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicModel;
import com.amazon.coral.model.basic.BasicReferenceModel;

/**
 * Builds the model of one model element. The model is a {@link BasicModel}, so that traits can
 * be attached to it later.
 */
interface ModelBuilder {

    Model build(Definition root, Definition d);

    /**
     * Gives the model the id named by the element's "name" attribute.
     */
    static <M extends BasicModel> M named(final M model, final Definition root, final Definition d) {
        model.setId(Helper.createId(root, d, d.getAttribute("name")));
        return model;
    }

    /**
     * Makes the reference model of a member, key or value element: its id is name inside the
     * owner, its target the element's "target" attribute.
     */
    static BasicReferenceModel reference(final Definition root, final Definition d, final Model.Id owner,
                                         final String name) {
        final BasicReferenceModel reference = new BasicReferenceModel();
        reference.setId(Helper.createId(d, owner, name));
        reference.setTarget(Helper.createId(root, d, d.getAttribute("target")));
        return reference;
    }
}

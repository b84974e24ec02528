/*
 * Builds a structure model with an optional parent from isa, an abstract flag, and one named
 * member reference per child.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicStructureModel;

class StructureModelBuilder implements ModelBuilder {

    @Override
    public Model build(final Definition root, final Definition d) {
        final BasicStructureModel model = ModelBuilder.named(new BasicStructureModel(), root, d);
        final String isa = d.getAttribute("isa");
        if (isa != null) {
            model.setParent(Helper.createId(root, d, isa));
        }
        // parseBoolean returns false for a missing value or anything other than "true" in any
        // case, so the structure is concrete unless abstract="true".
        model.setConcrete(!Boolean.parseBoolean(d.getAttribute("abstract")));
        for (final Definition member : d.getChildren()) {
            final String name = member.getAttribute("name");
            // Each member reference gets its own name as its id inside the structure; a repeated
            // name replaces the earlier member.
            model.setMemberModel(name, ModelBuilder.reference(root, member, model.getId(), name));
        }
        return model;
    }
}

/*
 * Builds a list model whose member is a reference to the type named by a child's target attribute.
 */
package com.amazon.coral.model.xml;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.basic.BasicListModel;

class ListModelBuilder implements ModelBuilder {

    @Override
    public Model build(final Definition root, final Definition d) {
        final BasicListModel model = ModelBuilder.named(new BasicListModel(), root, d);
        for (final Definition member : d.getChildren()) {
            // Each child replaces the member set before it, so with several children the last one
            // wins.
            model.setMemberModel(ModelBuilder.reference(root, member, model.getId(), "member"));
        }
        return model;
    }
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.StructureModel;

/**
 * Ensures that Structures do not inherit from themselves.
 */
class NoSelfInheritanceValidator extends AbstractModelVisitor {

    @Override
    public void onStructureModel(final StructureModel structureModel) {
        // A model may not have itself as its parent.
        final Model.Id parentModelId = structureModel.getParent();
        // Only a direct self-parent is caught, not longer cycles. getParent() must return an id
        // such as NONE, never null, since it is dereferenced.
        if (parentModelId.equals(structureModel.getId())) {
            throw new ModelValidationException("A structure cannot inherit from itself: "
                    + structureModel.getId());
        }
    }
}

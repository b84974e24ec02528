package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.StructureModel;

/**
 * Ensures that a parent structure model exists.
 */
class ParentExistsValidator extends AbstractModelVisitor {
    /**
     * Index from which to resolve models
     */
    private ModelIndex index;

    public ParentExistsValidator(final ModelIndex index) {
        this.index = index;
    }

    @Override
    public void onStructureModel(final StructureModel structureModel) {
        // A NONE parent is fine.  But, if the parent does not exist, this is an error.
        final Model.Id id = structureModel.getParent();
        // Only existence is checked here. A parent that resolves to a model other than a structure
        // passes this validator.
        if (!Model.Id.NONE.equals(id) && 
            index.getModel(id) == null) {
            throw new ModelValidationException("Parent " + id + " for " +
                    structureModel.getId() + " does not exist");
        }
    }
}

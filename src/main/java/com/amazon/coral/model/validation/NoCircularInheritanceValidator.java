/*
 * Walks each structure's parent chain through the model index and throws ModelValidationException
 * when an id repeats, since a repeat means the chain loops back on itself.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.StructureModel;

import java.util.HashSet;

class NoCircularInheritanceValidator extends AbstractModelVisitor {

    private ModelIndex index;

    public NoCircularInheritanceValidator(final ModelIndex index) {
        this.index = index;
    }

    @Override
    public void onStructureModel(StructureModel structureModel) {
        // Seeded with the starting id, so A with parent B with parent A throws when A comes up
        // again, and a model that is its own parent throws at once.
        HashSet<Id> ancestors = new HashSet<Id>();

        ancestors.add(structureModel.getId());

        Id id = structureModel.getId();
        while (true) {
            id = structureModel.getParent();

            if (Id.NONE.equals(id)) {
                break;
            }

            if (ancestors.contains(id)) {
                throw new ModelValidationException(
                    "Circular references found! Check relationship between the following models: "
                        + ancestors + " @source: " + structureModel.getId().getSource());
            }

            ancestors.add(id);
            Model parent = index.getModel(id);

            // An id that the index cannot resolve ends the walk without an error from this
            // validator.
            if (parent == null) {
                return;
            }

            // A parent that is not a structure throws, and the message names the last structure
            // reached rather than the one the walk began with.
            if (parent instanceof StructureModel) {
                structureModel = (StructureModel)parent;
            } else {
                throw new ModelValidationException(
                    "Parent, " + id + ", of " + structureModel.getId() + " must be a StructureModel.");
            }
        }
    }
}

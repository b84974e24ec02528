/*
 * Rejects a structure whose exception status differs from its direct parent's. An exception may
 * only extend an exception, and a non-exception may only extend a non-exception. Each visit checks
 * just this one link to the direct parent.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.ExceptionTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.StructureModel;

/**
 * Validates that the model doesn't contain any exceptions derived from non-exceptions
 * or vice versa.
 */
public final class ExceptionAncestryValidator extends AbstractModelVisitor {

    private final ModelIndex modelIndex;

    /**
     * Constructor.
     *
     * @param modelIndex can't be null
     */
    public ExceptionAncestryValidator(final ModelIndex modelIndex) {
        // Rejected at construction rather than on the first visited structure that has a parent.
        if (modelIndex == null) {
            throw new IllegalArgumentException();
        }
        this.modelIndex = modelIndex;
    }

    @Override
    public void onStructureModel(final StructureModel structureModel) {
        Model.Id parentId = structureModel.getParent();
        if (Model.Id.NONE.equals(parentId)) {
            // No parent, nothing to check
            return;
        }
        Model parent = modelIndex.getModel(parentId);
        // A parent id that cannot be resolved is reported as a validation error rather than
        // skipped.
        if (parent == null) {
            throw new ModelValidationException("Couldn't find parent with ID: " + parentId + " for model " + structureModel.getId());
        }

        boolean parentIsException = parent.getTraits(ExceptionTraits.class) != null;
        boolean thisIsException = structureModel.getTraits(ExceptionTraits.class) != null;
        // Example: structure E with ExceptionTraits whose parent P lacks them fails in the second
        // branch; if both or neither carry the trait, the structure passes.
        if (parentIsException && !thisIsException) {
            throw new ModelValidationException("Non-exception structure " + structureModel.getId() + " may not derive from exception structure " + parentId + " (the child has no ExceptionTraits attached)");
        } else if (thisIsException && !parentIsException) {
            throw new ModelValidationException("Exception " + structureModel.getId() + " may not derive from non-exception structure " + parentId + " (the parent has no ExceptionTraits attached)");
        }
    }
}

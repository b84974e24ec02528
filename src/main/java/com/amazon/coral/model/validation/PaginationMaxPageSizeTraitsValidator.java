package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.PaginatedTraits;
import com.amazon.coral.model.PaginationMaxPageSizeTraits;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

/**
 * PaginationMaxPageSizeTraits is allowed only on a top-level member of an operation's input
 * structure, and that operation must carry PaginatedTraits.
 */
public final class PaginationMaxPageSizeTraitsValidator extends ReferenceTraitsAttachmentRestrictionValidator {

    public PaginationMaxPageSizeTraitsValidator(ReferenceModelIndex referenceIndex) {
        super(PaginationMaxPageSizeTraits.class, referenceIndex);
    }

    /**
     * Validates a model has correct pagination max page size traits
     *
     * @param referenceModel the model
     * @param ownerModel parent model
     */
    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel referenceModel,
            final StructureModel ownerModel) {

        // return if pagination max page size traits is not present in model
        if (referenceModel.getTraits(traitsClass) == null) {
            return;
        }
        // The target is resolved only for the first error message, so that message names the
        // target's id rather than the member's. It must resolve, since it is dereferenced there.
        Model targetModel = getIndex().getModel(referenceModel.getTarget());

        // Only the first operation found whose input is this structure is checked.
        OperationModel operation = findOperationByInputStructure(ownerModel);
        // no operation uses the owner structure as its input
        if (operation == null) {
            throw new ModelValidationException(
                    traitsClass.getSimpleName() + " traits must be applied to a top-level member an input structure of an"
                            + " operation, but it was found applied to " + targetModel.getId());
        }

        // throw if paginated traits is not present in model
        if (operation.getTraits(PaginatedTraits.class) == null) {
            throw new ModelValidationException(
                    traitsClass.getSimpleName() + " trait is applied to an operation, " + operation.getId() + ", "
                            + "that does not have a paginated trait");
        }
    }

    /**
     * Uses the reference index to find a referencing operation.
     * If no operation is found then null will be returned
     *
     * @param ownerModel model to find operation with
     */
    private OperationModel findOperationByInputStructure(StructureModel ownerModel) {

        for (Model.Id id : getIndex().getModels(OperationModel.class)) {
            OperationModel operation = (OperationModel) getIndex().getModel(id);
            // Operations whose input is NONE never match a declared structure.
            if (operation.getInput().equals(ownerModel.getId())) {
                return operation;
            }
        }
        return null;
    }
}

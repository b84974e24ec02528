package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.PaginatedTraits;
import com.amazon.coral.model.PaginationTokenTraits;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

/**
 * PaginationTokenTraits is allowed only on a top-level member of an operation's input or output
 * structure, and that operation must carry PaginatedTraits.
 */
public class PaginationTokenTraitsValidator extends ReferenceTraitsAttachmentRestrictionValidator {

    public PaginationTokenTraitsValidator(ReferenceModelIndex referenceIndex) {
        super(PaginationTokenTraits.class, referenceIndex);
    }

    /**
     * Validates a model has correct pagination token traits
     *
     * @param referenceModel the model
     * @param ownerModel parent model
     */
    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel referenceModel,
            final StructureModel ownerModel) {
        // return if pagination token traits is not present in model
        if (referenceModel.getTraits(traitsClass) == null) {
            return;
        }
        // Used only for the error message, which names the target's id. The target must resolve,
        // since it is dereferenced there.
        Model tokenModel = getIndex().getModel(referenceModel.getTarget());
        // The first match wins, whether by input or by output. If a structure is the input of one
        // operation and the output of another, only the operation found first is checked for
        // PaginatedTraits.
        OperationModel operation = findOperationByStructure(ownerModel);
        // no operation uses the owner structure as its input or output
        if (operation == null) {
            throw new ModelValidationException(traitsClass.getSimpleName()
                    + " traits must be applied to a top-level member of either"
                    + " an input or output structure of an operation, but it"
                    + " was found applied to " + tokenModel.getId().getId());
        }
        // throw if paginated traits is not present in model
        if (operation.getTraits(PaginatedTraits.class) == null) {
            throw new ModelValidationException(traitsClass.getSimpleName()
                    + " trait is applied to an operation, "
                    + operation.getId().getId() + ", that does not have a"
                    + " paginated trait");
        }
    }

    /**
     * Uses the reference index to find a referencing operation.
     * If no operation is found then null will be returned
     *
     * @param ownerModel model to find operation with
     */
    private OperationModel findOperationByStructure(StructureModel ownerModel) {
        for (Model.Id id : getIndex().getModels(OperationModel.class)) {
            OperationModel operation = (OperationModel) getIndex()
                    .getModel(id);
            if (operation.getInput().equals(ownerModel.getId())
                    || operation.getOutput().equals(ownerModel.getId())) {
                return operation;
            }
        }
        return null;
    }

}

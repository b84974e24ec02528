package com.amazon.coral.model.validation;

import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.PaginatedItemsTraits;
import com.amazon.coral.model.PaginatedTraits;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

/**
 * PaginatedItemsTraits is allowed only on a top-level member of an operation's output structure.
 * That operation must carry PaginatedTraits, and the member must target a list or map.
 */
public final class PaginatedItemsTraitsValidator extends ReferenceTraitsAttachmentRestrictionValidator {

    public PaginatedItemsTraitsValidator(ReferenceModelIndex referenceIndex) {
        super(PaginatedItemsTraits.class, referenceIndex);
    }

    /**
     * Validates a model has correct paginated items traits
     *
     * @param referenceModel the model
     * @param ownerModel parent model
     */
    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel referenceModel,
            final StructureModel ownerModel) {

        // return if paginated members traits is not present in model
        if (referenceModel.getTraits(traitsClass) == null) {
            // Members without the trait are not checked.
            return;
        }
        // The target must resolve, since its type is dereferenced in the last check.
        Model targetModel = getIndex().getModel(referenceModel.getTarget());

        // Only the first operation found whose output is this structure is checked. Other
        // operations sharing the same output are ignored.
        OperationModel operation = findOperationByOutputStructure(ownerModel);
        // no operation uses the owner structure as its output
        if (operation == null) {
            throw new ModelValidationException(
                    traitsClass.getSimpleName()
                            + " traits must be applied to a top-level member on an output structure of an operation, but " +
                            "it was found applied to " + referenceModel.getId());
        }

        // throw if paginated traits is not present in model
        if (operation.getTraits(PaginatedTraits.class) == null) {
            throw new ModelValidationException(
                    traitsClass.getSimpleName()
                            + " trait is applied to an operation output member, " + referenceModel.getId() + ", of an operation, " + operation.getId() + ", that does not have a paginated trait");
        }

        //validate target model is of type list or map
        if (targetModel.getModelType() != ListModel.class && targetModel.getModelType() != MapModel.class) {
            throw new ModelValidationException(
                    traitsClass.getSimpleName()
                            + " trait is applied to a member, " + referenceModel.getId() + ", that does not target a list or map model");
        }
    }

    /**
     * Uses the reference index to find a referencing operation.
     * If no operation is found then null will be returned
     *
     * @param ownerModel model to find operation with
     */
    private OperationModel findOperationByOutputStructure(StructureModel ownerModel) {

        // Scans every operation once per annotated member.
        for (Model.Id id : getIndex().getModels(OperationModel.class)) {
            OperationModel operation = (OperationModel) getIndex().getModel(id);
            //output members of an operation is expected to reference the model in operation's output
            if (operation.getOutput().equals(ownerModel.getId())) {
                return operation;
            }
        }
        return null;
    }
}

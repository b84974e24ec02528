/*
 * Checks that ids named by services and operations resolve through the index to the right kind of
 * model. On a service visit, every listed operation id must exist and be an OperationModel. On an
 * operation visit, input and output ids other than NONE must resolve to a StructureModel or
 * EnvelopeModel, and every error id must resolve to a StructureModel that carries ExceptionTraits.
 * Each check throws ModelValidationException at the first failure, so a visit reports at most one
 * problem.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.ExceptionTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.StructureModel;

/**
 * Performs validations on operation models.
 */
class OperationsValidator extends AbstractModelVisitor {

    /**
     * Index from which to resolve models
     */
    private final ModelIndex index;

    /**
     * Constructs the validator
     *
     * @param index model index to resolve models
     */
    public OperationsValidator(final ModelIndex index) {
        this.index = index;
    }

    @Override
    public void onServiceModel(final ServiceModel service) {
        // Ids are checked in the order the service returns them, and the first bad id stops the
        // loop.
        for (final Model.Id id : service.getOperations()) {
            final Model m = index.getModel(id);
            // The null check has to come first: a null model also fails the instanceof test below,
            // and the message built there would then call getModelType on null.
            if (m == null) {
                throw new ModelValidationException("Operation " + id
                        + " does not exist in model!");
            }
            if (!(m instanceof OperationModel)) {
                throw new ModelValidationException("Operation " + id
                        + " refers to a "
                        + m.getModelType()
                        + " model!");
            }
        }
    }

    @Override
    public void onOperationModel(final OperationModel operationModel) {
        Model.Id inputModelId = operationModel.getInput();
        // NONE means the operation takes no input, so nothing is resolved; any other id must exist
        // in the index.
        if (!(Model.Id.NONE.equals(inputModelId))) {
            Model inputModel = index.getModel(inputModelId);
            if (inputModel == null) {
                throw new ModelValidationException("Input " + inputModelId
                        + " for operation: " + operationModel.getId()
                        + " refers to a non-existent structure or envelope model");
            }
            // Input may be either a structure or an envelope; any other model type is rejected.
            if (!(inputModel instanceof StructureModel || inputModel instanceof EnvelopeModel)) {
                throw new ModelValidationException("Input " + inputModelId
                        + " for operation: " + operationModel.getId()
                        + " must reference a structure or envelope model");
            }
        }

        Model.Id outputModelId = operationModel.getOutput();
        // Output follows the same rule as input: NONE is skipped, and any other id must resolve to
        // a structure or envelope.
        if (!(Model.Id.NONE.equals(outputModelId))) {
            final Model outputModel = index.getModel(outputModelId);
            if (outputModel == null) {
                throw new ModelValidationException("Output " + outputModelId
                        + " for operation: " + operationModel.getId()
                        + " refers to a non-existent structure or envelope model");
            }
            if (!(outputModel instanceof StructureModel || outputModel instanceof EnvelopeModel)) {
                throw new ModelValidationException("Output " + outputModelId
                        + " for operation: " + operationModel.getId()
                        + " must reference a structure or envelope model");
            }
        }

        // Errors have no NONE sentinel, so every listed id must resolve; an empty error list
        // passes.
        for (final Model.Id errorModelId : operationModel.getErrors()) {
            final Model errorModel = index.getModel(errorModelId);
            if (errorModel == null) {
                throw new ModelValidationException("Error " + errorModelId
                        + " for operation: " + operationModel.getId()
                        + " refers to a non-existent model");
            }
            // Unlike input and output, envelopes are not accepted as errors.
            if (!(errorModel instanceof StructureModel)) {
                throw new ModelValidationException("Error " + errorModelId
                        + " for operation: " + operationModel.getId()
                        + " must reference a structure model");
            }
            // This check runs only after the type check, so the trait is looked up only on
            // structures; a null result means the trait is absent.
            final ExceptionTraits e = errorModel.getTraits(ExceptionTraits.class);
            if (e == null) {
                throw new ModelValidationException("Error " + errorModelId
                        + " for operation: " + operationModel.getId()
                        + " must be associated with an Exception trait");
            }
        }
    }
}

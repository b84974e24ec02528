/*
 * Checks operations that carry CodigoOperationTraits. An output counts as present when the output
 * id is not Model.Id.NONE. A ONE_WAY exchange pattern with an output is rejected, and so is an
 * output part name without an output.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.CodigoOperationTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;

/**
 * A one-way Codigo operation has no output, and an output part name needs an output.
 */
public final class CodigoOperationTraitsValidator extends TraitsAttachmentRestrictionValidator {

    public CodigoOperationTraitsValidator() {
        super(CodigoOperationTraits.class);
    }

    /**
     * Overriding this handler replaces the base class's target check for operations.
     */
    @Override
    public void onOperationModel(final OperationModel model) {
        final CodigoOperationTraits traits = model.getTraits(CodigoOperationTraits.class);
        if (traits == null) {
            return;
        }
        final boolean hasOutput = !Model.Id.NONE.equals(model.getOutput());
        if (hasOutput && traits.getMEP() == CodigoOperationTraits.OperationMEP.ONE_WAY) {
            throw new ModelValidationException("One-way Codigo operation " + model + " must not have an output");
        }
        // With no output, the operation passes only when getOutputPartName is null. For example, a
        // ONE_WAY operation with no output and no part name passes both checks.
        if (!hasOutput && traits.getOutputPartName() != null) {
            throw new ModelValidationException("Codigo operation " + model + " names output part \""
                    + traits.getOutputPartName() + "\" but has no output");
        }
    }
}

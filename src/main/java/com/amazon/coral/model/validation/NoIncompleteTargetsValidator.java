package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;

/**
 * Ensures that reference model targets don't point to an undefined
 * model.
 */
class NoIncompleteTargetsValidator extends AbstractModelVisitor {

    /**
     * Index from which to resolve models
     */
    private ModelIndex index;

    /**
     * Constructs the validator
     *
     * @param index model index to resolve models
     */
    public NoIncompleteTargetsValidator(final ModelIndex index) {
        this.index = index;
    }

    @Override
    public void onReferenceModel(final ReferenceModel referenceModel) {
        // Ensure that the target of the reference model exists.
        final Model.Id target = referenceModel.getTarget();
        // Any resolvable model passes here, whatever its type. Only a target the index cannot
        // resolve is rejected, and the message includes the target's source.
        if (index.getModel(target) == null) {
            throw new ModelValidationException("Unable to resolve target " + target +
                    " @source: " + target.getSource());
        }
    }
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;

/**
 * Ensures that references don't point directly to another reference.
 *
 */
class NoIncorrectReferencesValidator extends AbstractModelVisitor {
    /**
     * Index from which to resolve models
     */
    private final ModelIndex index;

    public NoIncorrectReferencesValidator(final ModelIndex index) {
        this.index = index;
    }

    @Override
    public void onReferenceModel(final ReferenceModel referenceModel) {
        // A reference shouldn't point to another reference model.
        final Model.Id target = referenceModel.getTarget();
        
        //If the index.getModel(target) is null, we'll handle that when we visit that model
        final Model targetModel = index.getModel(target);
        // instanceof is false for null, so an unresolved target never throws here. Only a direct
        // reference-to-reference link is rejected, not chains that pass through other model types.
        if (targetModel instanceof ReferenceModel) {
            throw new ModelValidationException("Invalid target reference " + target +
                    " @source: " + target.getSource() + " . " +
                    "A reference's target may not be another reference."); 
        }
    }
}

/*
 * Passes OmitNullTraits and the reference index to the base validator and overrides three of its
 * hooks. Structure-member references are accepted without any check. Both error hooks end in one
 * ModelValidationException that names the model, saying the trait may only sit on structure
 * members.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.OmitNullTraits;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

public final class OmitNullTraitsValidator extends ReferenceTraitsAttachmentRestrictionValidator {

    public OmitNullTraitsValidator(ReferenceModelIndex referenceIndex) {
        super(OmitNullTraits.class, referenceIndex);
    }
    
    /**
     * Members of a structure are the one allowed place for this trait, so nothing is checked here.
     */
    @Override
    public void onStructureMemberReferenceModel(ReferenceModel model, StructureModel ownerModel) {
        //NOP
    }
    
    @Override
    protected void error(Model model) {
        throw new ModelValidationException(
                "\"OmitNull\"" + " traits can only be attached to the members of " +
                "a structure model. Cannot attach trait to: " + model);
    }

    /**
     * The owner is ignored; reference errors reuse the same message as model errors.
     */
    @Override
    protected void referenceError(ReferenceModel referenceModel, Model owner) {
        error(referenceModel);
    }
}

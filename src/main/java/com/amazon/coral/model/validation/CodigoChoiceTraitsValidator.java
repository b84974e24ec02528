package com.amazon.coral.model.validation;

import com.amazon.coral.model.CodigoChoiceTraits;
import com.amazon.coral.model.StructureModel;

/**
 * A Codigo choice is a structure of which one member is set, so it needs at least one member.
 */
public final class CodigoChoiceTraitsValidator extends TraitsAttachmentRestrictionValidator {

    public CodigoChoiceTraitsValidator() {
        super(CodigoChoiceTraits.class);
    }

    @Override
    public void onStructureModel(final StructureModel model) {
        if (model.getTraits(CodigoChoiceTraits.class) != null && !model.getMemberNames().iterator().hasNext()) {
            throw new ModelValidationException("Codigo choice " + model + " must declare one or more members");
        }
    }
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.Traits;

/**
 * ModelVisitor used to walk through Traits of a specific type and determine
 * if they are attached to an invalid {@link Model}.
 */
public final class AnnotationTraitsAttachmentRestrictionValidator extends TraitsAttachmentRestrictionValidator {

    public AnnotationTraitsAttachmentRestrictionValidator(Class<? extends Traits> traitClass) {
        super(traitClass);
    }
}

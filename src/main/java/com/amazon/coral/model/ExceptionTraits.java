/*
 * Defines the exception trait for structures; it has no properties, and the validator attached
 * through @UseTraitValidator is ExceptionAncestryValidator.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.ExceptionAncestryValidator;

/**
 * Marks a structure as an exception.
 */
@Trait(name = "exception", targets = StructureModel.class)
@UseTraitValidator(ExceptionAncestryValidator.class)
public class ExceptionTraits extends AbstractTraits {

    /**
     * No properties are required, so a bare exception marker is valid.
     */
    @ValidTrait(requires = {})
    public ExceptionTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

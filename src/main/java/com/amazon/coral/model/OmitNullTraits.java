package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.OmitNullTraitsValidator;

/**
 * Leaves a structure member out of the serialized form when its value is null.
 */
@Trait(name = "omitnull", targets = ReferenceModel.class)
@UseTraitValidator(OmitNullTraitsValidator.class)
public class OmitNullTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public OmitNullTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

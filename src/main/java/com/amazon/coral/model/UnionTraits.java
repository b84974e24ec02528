package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.UnionTraitsValidator;

/**
 * Marks a structure as a tagged union: exactly one member is set.
 */
@Trait(name = "union", targets = StructureModel.class)
@UseTraitValidator(UnionTraitsValidator.class)
public class UnionTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public UnionTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

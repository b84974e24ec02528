/*
 * Defines the idx trait, which stores one int for a member reference under the property value, is
 * checked by IdxTraitsValidator and adds that int to equality.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.IdxTraitsValidator;

/**
 * Index of a structure member, counted from 1 across the structure and its parents.
 */
@Trait(name = "idx", targets = ReferenceModel.class)
@UseTraitValidator(IdxTraitsValidator.class)
public class IdxTraits extends AbstractTraits {
    private final int value;

    /**
     * The parameter is a primitive int, so a constructed trait always holds a number.
     */
    @ValidTrait(requires = "value")
    public IdxTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "value") final int value) {
        super(type, target, namespace, source);
        this.value = value;
    }

    @TraitProperty(name = "value")
    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IdxTraits)) {
            return false;
        }
        final IdxTraits r = (IdxTraits) o;
        // Values are compared before the inherited fields, so idx 2 and idx 3 on the same target
        // are unequal.
        if (value != r.value) {
            return false;
        }
        return super.equals(o);
    }
}

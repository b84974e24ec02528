/*
 * Defines the length trait, holding an inclusive minimum and optional maximum, for lists, maps,
 * strings, blobs and member references; LengthTraitsValidator checks it.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.LengthTraitsValidator;

import java.util.Objects;

/**
 * Inclusive length bounds of a string, blob, list or map. A missing minimum is 0; a missing
 * maximum means no upper bound.
 */
@Trait(name = "length", targets = {ListModel.class, MapModel.class, StringModel.class,
        BlobModel.class, ReferenceModel.class})
@UseTraitValidator(LengthTraitsValidator.class)
public class LengthTraits extends AbstractTraits {
    private final Integer minLength;
    private final Integer maxLength;

    // At least one bound must be given: min alone, max alone or both are the accepted sets.
    @ValidTraitOr({@ValidTrait(requires = "min"), @ValidTrait(requires = "max"),
            @ValidTrait(requires = {"min", "max"})})
    public LengthTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "min") final Integer minLength,
            @TraitProperty(name = "max") final Integer maxLength) {
        super(type, target, namespace, source);
        // A missing minimum becomes 0, so min absent and max 10 gives bounds 0 to 10; the maximum
        // stays null when absent.
        this.minLength = nullToDefault(minLength, 0);
        this.maxLength = maxLength;
    }

    @TraitProperty(name = "min")
    public Integer getMinLength() {
        return minLength;
    }

    @TraitProperty(name = "max")
    public Integer getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LengthTraits)) {
            return false;
        }
        final LengthTraits r = (LengthTraits) o;
        // minLength.equals is called directly because the constructor replaced a null minimum with
        // 0, while maxLength may be null and goes through Objects.equals.
        return minLength.equals(r.minLength) && Objects.equals(maxLength, r.maxLength)
                && super.equals(o);
    }
}

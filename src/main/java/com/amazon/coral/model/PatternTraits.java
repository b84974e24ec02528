/*
 * Pattern trait carrying one regex property, checked by PatternTraitsValidator; two instances are
 * equal when their regex text and the base fields match.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.PatternTraitsValidator;

import java.util.Objects;

/**
 * Regular expression that string values must match.
 */
@Trait(name = "pattern", targets = {StringModel.class, ReferenceModel.class})
@UseTraitValidator(PatternTraitsValidator.class)
public class PatternTraits extends AbstractTraits {
    private final String regex;

    // The regex property must be present: TraitConstructor rejects any property set other than
    // exactly {regex}.
    @ValidTrait(requires = "regex")
    public PatternTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "regex") final String regex) {
        super(type, target, namespace, source);
        this.regex = regex;
    }

    @TraitProperty(name = "regex")
    public String getRegex() {
        return regex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PatternTraits)) {
            return false;
        }
        final PatternTraits r = (PatternTraits) o;
        // Objects.equals compares the text, so two null regexes count as equal.
        if (!Objects.equals(regex, r.regex)) {
            return false;
        }
        return super.equals(o);
    }
}

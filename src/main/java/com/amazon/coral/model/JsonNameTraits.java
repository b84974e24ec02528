/*
 * Defines the jsonname trait, holding the property name for a member reference and checked by
 * JsonNameTraitsValidator.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.JsonNameTraitsValidator;

import java.util.Objects;

/**
 * JSON field name of a structure member.
 */
@Trait(name = "jsonname", targets = ReferenceModel.class)
@UseTraitValidator(JsonNameTraitsValidator.class)
public class JsonNameTraits extends AbstractTraits {
    private final String name;

    /**
     * The name property is required; the constructor stores it as given, with no checks of its
     * own.
     */
    @ValidTrait(requires = "name")
    public JsonNameTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "name") final String name) {
        super(type, target, namespace, source);
        this.name = name;
    }

    @TraitProperty(name = "name")
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JsonNameTraits)) {
            return false;
        }
        final JsonNameTraits r = (JsonNameTraits) o;
        // Names are compared with Objects.equals, so null matches null, and only then are the
        // inherited fields compared.
        if (!Objects.equals(name, r.name)) {
            return false;
        }
        return super.equals(o);
    }
}

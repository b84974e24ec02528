/*
 * Defines the javaname trait, holding one property name for a member reference;
 * JavaTraitsIndex.javaName uses it in place of the member name to find the bean getter and setter.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

import java.util.Objects;

/**
 * Java property name of a structure member.
 */
@Trait(name = "javaname", targets = ReferenceModel.class)
public class JavaNameTraits extends AbstractTraits {
    private final String name;

    @ValidTrait(requires = "name")
    public JavaNameTraits(final Class<? extends Traits> type, final Model.Id target,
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
        if (!(o instanceof JavaNameTraits)) {
            return false;
        }
        final JavaNameTraits r = (JavaNameTraits) o;
        // Objects.equals lets a null name match only another null name before the inherited fields
        // are compared.
        if (!Objects.equals(name, r.name)) {
            return false;
        }
        return super.equals(o);
    }
}

/*
 * Names the Java class to use for an enum model element. The one-argument constructor fills in the
 * traits type, the NONE target, an empty namespace and the source "N/A". Equality requires the
 * same class name and then equal base-class fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

/**
 * This trait specifies the Java class for an enum model entity.
 */
@Trait(name="enumjava", targets=Model.class)
public class EnumJavaTraits extends AbstractTraits {
    private final String className;

    public EnumJavaTraits(final String className) {
        this(EnumJavaTraits.class, Model.Id.NONE, "", "N/A", className);
    }

    /**
     * The required name is "class", the property name bound to the className parameter, not the
     * Java field name.
     */
    @ValidTrait(requires="class")
    public EnumJavaTraits(
            final Class<? extends Traits> type,
            final Model.Id target,
            final String namespace,
            final String source,
            @TraitProperty(name = "class") final String className) {
        super(type, target, namespace, source);
        // Stored through nullToEmpty before getClassName and equals use it.
        this.className = nullToEmpty(className);
    }

    @TraitProperty(name = "class")
    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof EnumJavaTraits)) {
            return false;
        }

        final EnumJavaTraits other = (EnumJavaTraits) o;

        // Class names must match exactly as strings before the base-class fields are compared.
        if (!getClassName().equals(other.getClassName())) {
            return false;
        }

        return super.equals(o);
    }
}

/*
 * Defines the java trait, which can be set on any model and holds a class name under the property
 * classname; JavaTraitsIndex keys models by that name and loads it with Class.forName, so nested
 * types need their binary form such as a.b.Outer$Inner.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.JavaTraitsValidator;

import java.util.Objects;

/**
 * Fully qualified Java class a model maps to.
 */
@Trait(name = "java", targets = Model.class)
@UseTraitValidator(JavaTraitsValidator.class)
public class JavaTraits extends AbstractTraits {
    private final String className;

    @ValidTrait(requires = "classname")
    public JavaTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "classname") final String className) {
        super(type, target, namespace, source);
        this.className = className;
    }

    @TraitProperty(name = "classname")
    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JavaTraits)) {
            return false;
        }
        final JavaTraits r = (JavaTraits) o;
        // Two java traits differ when their class names differ, even on the same target.
        if (!Objects.equals(className, r.className)) {
            return false;
        }
        return super.equals(o);
    }
}

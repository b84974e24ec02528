/*
 * Wraps a @TraitProperty getter as a descriptor: name and emitIfNull come from the annotation, and
 * values are read by invoking the getter reflectively.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.TraitProperty;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Makes a property descriptor from a {@code @TraitProperty} getter. The value is held in the
 * property element's "value" attribute.
 */
class TraitPropertyDescriptorFromMethods {

    /**
     * Every property from this class uses the same attribute name.
     */
    static final String VALUE_ATTRIBUTE = "value";

    TraitPropertyDescriptor create(final Method getter) {
        // The getter must carry @TraitProperty; ReflectiveTraitPropertyResolver passes only such
        // methods.
        final TraitProperty property = getter.getAnnotation(TraitProperty.class);
        return new TraitPropertyDescriptor() {
            @Override
            public String getName() {
                return property.name();
            }

            @Override
            public String getAttributeName() {
                return VALUE_ATTRIBUTE;
            }

            @Override
            public Object getValueFrom(final Traits traits) {
                try {
                    // traits must be an instance of the getter's declaring class; access and
                    // getter failures become an unchecked IllegalStateException.
                    return getter.invoke(traits);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Cannot read " + getter + " of " + traits, e);
                }
            }

            @Override
            public boolean emitIfNull() {
                return property.emitIfNull();
            }
        };
    }
}

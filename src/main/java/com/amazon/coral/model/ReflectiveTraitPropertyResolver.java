package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.TraitProperty;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds the public {@code @TraitProperty} getters of a trait class. The properties are ordered by
 * name, so they are always written in the same order.
 */
class ReflectiveTraitPropertyResolver implements TraitPropertyResolver {

    private final TraitPropertyDescriptorFromMethods descriptors;

    ReflectiveTraitPropertyResolver(final TraitPropertyDescriptorFromMethods descriptors) {
        this.descriptors = descriptors;
    }

    @Override
    public Map<String, TraitPropertyDescriptor> getPropertiesFor(final Class<? extends Traits> type) {
        final Map<String, TraitPropertyDescriptor> properties = new TreeMap<>();
        for (final Method method : type.getMethods()) {
            if (method.isAnnotationPresent(TraitProperty.class)) {
                final TraitPropertyDescriptor property = descriptors.create(method);
                properties.put(property.getName(), property);
            }
        }
        return properties;
    }
}

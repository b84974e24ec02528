/*
 * Memoizes trait property lookups per traits class. The first request for a type goes to the
 * wrapped resolver, and later requests for that type return the same stored map. The default
 * wiring uses a reflective resolver over method descriptors, and getInstance hands out one shared
 * instance.
 */
package com.amazon.coral.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Caching decorator for TraitPropertyResolver instances
 * that utilizes a HashMap; intended to be used with an instance
 * of {@code ReflectiveTraitPropertyResolver}.
 */
class CachingTraitPropertyResolver implements TraitPropertyResolver {
    /**
     * Built with the default constructor, so every caller of getInstance shares one cache.
     */
    private static final TraitPropertyResolver INSTANCE = new CachingTraitPropertyResolver();

    private final Map<Class<? extends Traits>,Map<String,TraitPropertyDescriptor>> propertyMap;
    private final TraitPropertyResolver delegate;

    CachingTraitPropertyResolver() {
        this(new ReflectiveTraitPropertyResolver(new TraitPropertyDescriptorFromMethods()),
                new HashMap<>());
    }

    CachingTraitPropertyResolver(TraitPropertyResolver delegate,
            Map<Class<? extends Traits>,Map<String,TraitPropertyDescriptor>> propertyMap) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate cannot be null");
        }

        if (propertyMap == null) {
            throw new IllegalArgumentException("propertyMap cannot be null");
        }

        this.delegate = delegate;
        // The caller's map is kept as given, so entries it already holds are served as cached
        // results.
        this.propertyMap = propertyMap;
    }

    @Override
    public Map<String,TraitPropertyDescriptor> getPropertiesFor(Class<? extends Traits> type) {
        // Testing containsKey rather than the value for null means a null from the delegate is
        // cached too, and the delegate is not asked again for that type.
        if (propertyMap.containsKey(type)) {
            return propertyMap.get(type);
        } else {
            Map<String,TraitPropertyDescriptor> properties = delegate.getPropertiesFor(type);
            propertyMap.put(type, properties);
            return properties;
        }
    }

    public static TraitPropertyResolver getInstance() {
        return INSTANCE;
    }
}

package com.amazon.coral.model;

import com.amazon.coral.model.xml.TraitsBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caching decorator for {@code TraitsBuilderResolver} instances.
 * @see TraitsBuilder
 */
class CachingTraitsBuilderResolver implements TraitsBuilderResolver {
    /**
     * Shared instance; its cache lives as long as the class is loaded.
     */
    private static final TraitsBuilderResolver INSTANCE = new CachingTraitsBuilderResolver();

    private final Map<Class<? extends Traits>, TraitsBuilder> traitsBuilders;
    private final TraitsBuilderResolver delegate;


    CachingTraitsBuilderResolver() {
        // ConcurrentHashMap rejects null values, so a delegate returning null for a type makes the
        // put below throw NullPointerException.
        this.traitsBuilders = new ConcurrentHashMap<>();
        this.delegate = new ReflectiveTraitsBuilderResolver();
    }

    /**
     * Returns an instance of the builder to use to build a specific type of traits object.
     * @param type A class object representing the type of traits object to build
     * @return An instance of a {@code TraitsBuilder} configured to build traits
     *      of type {@code type}
     */
    @Override
    public TraitsBuilder getBuilderFor(Class<? extends Traits> type) {
        // Types already cached never reach the delegate.
        if (traitsBuilders.containsKey(type)) {
            return traitsBuilders.get(type);
        } else {
            // Concurrent resolutions of the same type may both store a
            // builder in the cache; the later one simply replaces the earlier.

            TraitsBuilder builder = delegate.getBuilderFor(type);
            traitsBuilders.put(type, builder);
            return builder;
        }
    }

    public static TraitsBuilderResolver getInstance() {
        return INSTANCE;
    }
}

package com.amazon.coral.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Attributes keyed by {@link Constant}, shared by the job, request and reply implementations. Setting null
 * removes an attribute.
 */
abstract class Attributes {
    private final Map<Constant<?>, Object> attributes = new ConcurrentHashMap<>();

    public <T> void setAttribute(final Constant<T> key, final T value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(final Constant<T> key) {
        return (T) attributes.get(key);
    }

    public Iterable<Constant<?>> getAttributeConstants() {
        return attributes.keySet();
    }
}

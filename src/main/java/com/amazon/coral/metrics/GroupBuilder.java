/*
 * Gathers a name and ordered attributes, then makes immutable groups from a copy of them.
 */
package com.amazon.coral.metrics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a {@link Group}: a name, then attributes in the order given.
 */
public class GroupBuilder {
    private final String name;
    /**
     * Keeps insertion order; setting a key again replaces its value but keeps its first position.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public GroupBuilder(final String name) {
        this.name = name;
    }

    public GroupBuilder setAttribute(final String key, final String value) {
        attributes.put(key, value);
        return this;
    }

    public Group newGroup() {
        // The copy means later setAttribute calls leave groups already made unchanged.
        return new Group(name, Collections.unmodifiableMap(new LinkedHashMap<>(attributes)));
    }
}

package com.amazon.coral.metrics;

import java.util.Map;

/**
 * A named set of attributes that measurements are grouped under. Built by {@link GroupBuilder}.
 */
public final class Group {
    private final String name;
    private final Map<String, String> attributes;

    Group(final String name, final Map<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}

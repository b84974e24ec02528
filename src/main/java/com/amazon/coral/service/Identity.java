package com.amazon.coral.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The caller's identity as a bag of named string attributes, such as {@code http-authorization}.
 */
public class Identity {
    private final Map<String, String> attributes = new HashMap<>();

    /**
     * @return the attribute's value, or null if it is not set
     */
    public String getAttribute(final String name) {
        return attributes.get(name);
    }

    public void setAttribute(final String name, final String value) {
        attributes.put(name, value);
    }

    public Iterable<String> getAttributeNames() {
        return attributes.keySet();
    }
}

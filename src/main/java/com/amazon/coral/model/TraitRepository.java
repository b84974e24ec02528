package com.amazon.coral.model;

import java.util.Map;

/**
 * The trait descriptors that one definition can use, keyed by qualified XML name ("prefix:name",
 * or "name" for the built-in traits).
 */
public final class TraitRepository {

    private final Map<String, TraitDescriptor> traits;

    public TraitRepository(final Map<String, TraitDescriptor> traits) {
        this.traits = traits;
    }

    public boolean containsTrait(final String name) {
        return traits.containsKey(name);
    }

    public TraitDescriptor get(final String name) {
        return traits.get(name);
    }
}

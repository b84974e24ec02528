/*
 * Each newModelIndex call asks the wrapped factory for a fresh index and returns that index
 * wrapped in an ImmutableModelIndex.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelIndexFactory;

/**
 * Freezes the index of another factory into an {@link ImmutableModelIndex}.
 */
public class ImmutableModelIndexFactory implements ModelIndexFactory {

    private final ModelIndexFactory factory;

    public ImmutableModelIndexFactory(final ModelIndexFactory factory) {
        // Rejecting null at construction keeps newModelIndex from failing later on a missing
        // factory.
        if (factory == null) {
            throw new IllegalArgumentException();
        }
        this.factory = factory;
    }

    @Override
    public ModelIndex newModelIndex() {
        return new ImmutableModelIndex(factory.newModelIndex());
    }
}

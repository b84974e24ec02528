/*
 * Carries both clashing models and, where known, their indexes in public final fields for the
 * handler to inspect.
 */
package com.amazon.coral.model;

/**
 * Thrown when two unequal models share an id. The indexes are null where unknown.
 */
public class DuplicateIdException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final Model newModel;
    /**
     * CompositeModelIndex.compose sets this to the index being added, and sets the conflicting
     * index to the one that first supplied the id.
     */
    public final ModelIndex newModelIndex;
    public final Model conflictingModel;
    public final ModelIndex conflictingModelIndex;

    public DuplicateIdException(String message, Model newModel, ModelIndex newModelIndex,
            Model conflictingModel, ModelIndex conflictingModelIndex) {
        super(message);
        this.newModel = newModel;
        this.newModelIndex = newModelIndex;
        this.conflictingModel = conflictingModel;
        this.conflictingModelIndex = conflictingModelIndex;
    }
}

package com.amazon.coral.model;

/**
 * Thrown when a model index cannot be created.
 */
public class ModelIndexFactoryException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ModelIndexFactoryException(String message) {
        super(message);
    }

    public ModelIndexFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.amazon.coral.client;

/**
 * A feature's configuration could not be made into handlers.
 */
public class FeatureAssemblyException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FeatureAssemblyException(final String message) {
        super(message);
    }

    public FeatureAssemblyException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

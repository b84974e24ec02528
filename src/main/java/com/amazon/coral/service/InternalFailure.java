package com.amazon.coral.service;

/**
 * A failure inside the framework, reported to the caller as an internal error.
 */
public class InternalFailure extends RuntimeException {

    public InternalFailure(final String message) {
        super(message);
    }

    public InternalFailure(final String message, final Throwable cause) {
        super(message, cause);
    }

    public InternalFailure(final Throwable cause) {
        super(cause);
    }
}

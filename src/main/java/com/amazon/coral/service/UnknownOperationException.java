package com.amazon.coral.service;

/**
 * The request names a service or operation that is not known.
 */
public class UnknownOperationException extends RuntimeException {

    public UnknownOperationException(final String message) {
        super(message);
    }
}

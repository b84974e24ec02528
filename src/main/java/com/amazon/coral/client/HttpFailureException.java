package com.amazon.coral.client;

/**
 * An HTTP exchange with the service failed.
 */
public class HttpFailureException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HttpFailureException(String message) {
        super(message);
    }
}

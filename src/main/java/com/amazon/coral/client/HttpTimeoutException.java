package com.amazon.coral.client;

/**
 * The service did not answer an HTTP request in time.
 */
public class HttpTimeoutException extends HttpFailureException {
    private static final long serialVersionUID = 1L;

    public HttpTimeoutException(String message) {
        super(message);
    }
}

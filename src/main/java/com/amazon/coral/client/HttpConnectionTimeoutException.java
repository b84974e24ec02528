package com.amazon.coral.client;

/**
 * No connection to the service could be made in time.
 */
public class HttpConnectionTimeoutException extends HttpFailureException {
    private static final long serialVersionUID = 1L;

    public HttpConnectionTimeoutException(String message) {
        super(message);
    }
}

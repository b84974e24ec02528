package com.amazon.coral.service;

/**
 * The HTTP request cannot be read, for example a body that does not decompress.
 */
public class MalformedHttpRequestException extends RuntimeException {

    public MalformedHttpRequestException(final String message) {
        super(message);
    }

    public MalformedHttpRequestException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

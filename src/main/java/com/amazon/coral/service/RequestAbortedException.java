package com.amazon.coral.service;

/**
 * Processing of the request was given up, for example because its body is too large.
 */
public class RequestAbortedException extends RuntimeException {

    public RequestAbortedException(final String message) {
        super(message);
    }
}

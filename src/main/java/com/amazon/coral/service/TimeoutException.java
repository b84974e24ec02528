package com.amazon.coral.service;

/**
 * The time allowed for a call has run out.
 */
public class TimeoutException extends RuntimeException {

    public TimeoutException(final String message) {
        super(message);
    }
}

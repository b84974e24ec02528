package com.amazon.coral.service;

/**
 * The service cannot take the request now.
 */
public class ServiceUnavailableException extends RuntimeException {

    public ServiceUnavailableException(final String message) {
        super(message);
    }
}

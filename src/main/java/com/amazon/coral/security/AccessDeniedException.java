package com.amazon.coral.security;

/**
 * The service refused the caller access.
 */
public class AccessDeniedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AccessDeniedException(final String message) {
        super(message);
    }
}

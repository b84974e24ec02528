package com.amazon.coral.availability;

/**
 * The service refused a request because its caller sends too many.
 */
public class ThrottlingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ThrottlingException(String message) {
        super(message);
    }
}

package com.amazon.coral.transmute;

/**
 * A value cannot be converted from one representation to another.
 */
public class SerializationException extends RuntimeException {

    public SerializationException(final String message) {
        super(message);
    }

    public SerializationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public SerializationException(final Throwable cause) {
        super(cause);
    }
}

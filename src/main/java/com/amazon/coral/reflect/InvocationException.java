package com.amazon.coral.reflect;

/**
 * Thrown by an {@link Invoker}; the cause is what the invoked method threw.
 */
public class InvocationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvocationException(Throwable cause) {
        super(cause);
    }
}

/*
 * Unchecked exception for failures while producing an authorization token, carrying a message and
 * optionally the underlying cause.
 */
package com.amazon.coral.client.http;

public class AuthorizationTokenGenerationException extends RuntimeException {

    public AuthorizationTokenGenerationException(final String message) {
        super(message);
    }

    public AuthorizationTokenGenerationException(final String message, final Throwable t) {
        super(message, t);
    }

}

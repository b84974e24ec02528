/*
 * Unchecked exception that carries a message and no cause.
 */
package com.amazon.coral.service.http;

public class UnexpectedPayloadValueFormatException extends RuntimeException {
    public UnexpectedPayloadValueFormatException(String message) {
        super(message);
    }
}

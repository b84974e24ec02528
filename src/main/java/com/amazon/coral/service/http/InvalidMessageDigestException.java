package com.amazon.coral.service.http;

/**
 * A request or reply body does not match its Content-MD5 digest.
 */
public class InvalidMessageDigestException extends RuntimeException {

    public InvalidMessageDigestException(String message) {
        super(message);
    }
}

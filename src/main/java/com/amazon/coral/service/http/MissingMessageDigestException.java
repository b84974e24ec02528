package com.amazon.coral.service.http;

/**
 * A Content-MD5 digest is required but absent.
 */
public class MissingMessageDigestException extends RuntimeException {

    public MissingMessageDigestException(String message) {
        super(message);
    }
}

package com.amazon.coral.service.http;

/**
 * A request names a content coding that is not supported (HTTP 415).
 */
public class UnsupportedMediaTypeException extends RuntimeException {

    public UnsupportedMediaTypeException(String message) {
        super(message);
    }
}

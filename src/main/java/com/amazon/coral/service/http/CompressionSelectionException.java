package com.amazon.coral.service.http;

/**
 * No compression engine could be set up for the selected content coding.
 */
public class CompressionSelectionException extends RuntimeException {

    public CompressionSelectionException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Unchecked exception tagged with HttpError code 413; as a RuntimeException, methods that throw it
 * need no throws clause.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.annotation.HttpError;

/**
 * A Fault which causes a HTTP 413 error response
 */
@HttpError(httpCode = 413)
@Deprecated
public class RequestEntityTooLargeException extends RuntimeException {
    
    @Deprecated
    public RequestEntityTooLargeException() {
        // Leaves the detail message null, so getMessage returns null.
        super();
    }
    
    @Deprecated
    public RequestEntityTooLargeException(String msg) {
        super(msg);
    }

}

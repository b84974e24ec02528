package com.amazon.coral.service.http;

import com.amazon.coral.annotation.HttpError;

/**
 * A Fault which causes a HTTP 414 error response
 */
@HttpError(httpCode = 414)
public class RequestURITooLongException extends RuntimeException {
    /**
     * Detail message stays null; unchecked, so no throws clause needed.
     */
    public RequestURITooLongException() {
        super();
    }
    
    public RequestURITooLongException(String msg) {
        super(msg);
    }

}

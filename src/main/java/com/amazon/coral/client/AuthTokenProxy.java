package com.amazon.coral.client;

import com.amazon.coral.service.Request;

/**
 * Makes the Authorization header value of a request; the transport reads it from
 * {@link CallConstant#AUTH_TOKEN_PROXY}.
 */
public interface AuthTokenProxy {
    CharSequence generateAuthorizationToken(Request request) throws Throwable;
}

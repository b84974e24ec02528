package com.amazon.coral.client;

import com.amazon.coral.service.CallConfiguration;
import com.amazon.coral.service.Constant;
import com.amazon.coral.service.Identity;
import com.amazon.coral.service.IdentityHelper;

/**
 * Request attributes that the client sets for the handlers of its chain.
 */
public interface CallConstant {

    /**
     * The caller's identity. The same key as {@link IdentityHelper#IDENTITY}, so the handlers that
     * read the request's identity see the caller's.
     */
    Constant<Identity> CALLER_IDENTITY = IdentityHelper.IDENTITY;

    /**
     * The configuration of the call, with its attachments.
     */
    Constant<CallConfiguration> CONFIGURATION = new Constant<>(CallConfiguration.class,
            "The configuration of the client call");

    /**
     * Whether the reply is wanted wrapped in its envelope.
     */
    Constant<Boolean> WRAP = new Constant<>(Boolean.class, "Whether the call is an envelope call");

    /**
     * Makes the request's Authorization header; set by the auth handlers, read by the transport.
     */
    Constant<AuthTokenProxy> AUTH_TOKEN_PROXY = new Constant<>(AuthTokenProxy.class,
            "The proxy generating the Authorization header");
}

/*
 * Before each request runs, checks the request's attributes for an auth token proxy under
 * CallConstant.AUTH_TOKEN_PROXY and, only when none is present, sets the handler's Kerberos proxy
 * there.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.client.AuthTokenProxy;
import com.amazon.coral.client.CallConstant;
import com.amazon.coral.security.KrbAuthSchemeProxy;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.Request;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client side handler that installs a {@link KrbAuthSchemeProxy} as the auth token proxy
 * of requests that do not already carry one.
 */
public class KrbAuthSchemeClientHandler extends AbstractHandler {
    /**
     * One proxy is created per handler instance and the same object is attached to every request
     * that lacks a proxy.
     */
    private final KrbAuthSchemeProxy kerberosAuthProxy = new KrbAuthSchemeProxy();
    private static final Logger log = LogManager.getLogger(KrbAuthSchemeClientHandler.class);

    @Override
    public void before(final Job job) throws Throwable {
        final Request request = job.getRequest();
        final AuthTokenProxy authProxy = request.getAttribute(CallConstant.AUTH_TOKEN_PROXY);

        // Returning here means a proxy placed by earlier code is never replaced.
        if (authProxy != null) {
            log.debug("Request context already contains an authorization proxy: " +
                    authProxy.getClass().getCanonicalName());
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("Installing kerberos auth proxy for request: " + request.getId());
        }

        job.getRequest().setAttribute(CallConstant.AUTH_TOKEN_PROXY, kerberosAuthProxy);
    }
}

package com.amazon.coral.security;

import com.amazon.coral.service.Identity;

/**
 * Generates authorization tokens for a parameterized authorization scheme.
 * Implementing an AuthScheme allows authorization token generation (without signing passed data) for a particular
 * scheme, e.g. kerberos, basic, etc.
 * @see KrbAuthScheme
 */
public interface AuthScheme {
    /**
     * Get the HTTP authentication scheme prefix for this scheme.
     * @return auth scheme prefix e.g. Negotiate, Basic
     */
    public String getScheme();

    /**
     * Generate an http authorization token.
     * @param identity The identity of the caller.
     * @param tokenToSign param for token generation.
     * @return the generated token.
     */
    public String generateAuthorizationToken(Identity identity, byte[] tokenToSign);

}

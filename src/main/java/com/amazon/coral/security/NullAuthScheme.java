package com.amazon.coral.security;

import com.amazon.coral.service.Identity;

/**
 * Generates null tokens.
 */
public class NullAuthScheme implements AuthScheme {

    /**
     * Simply returns an empty string.
     */
    @Override
    public String generateAuthorizationToken(Identity identity, byte[] tokenToSign) {
        // Both arguments are ignored, so a null token is accepted here, unlike in BasicAuthScheme.
        return "";
    }

    /**
     * @return an empty string.
     */
    @Override
    public String getScheme() {
        return "";
    }

}

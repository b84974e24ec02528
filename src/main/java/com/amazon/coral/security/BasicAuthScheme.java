/*
 * Builds a Basic HTTP authorization value from caller-supplied bytes. The bytes are turned into a
 * string and handed to a shared builder as the only parameter after the "Basic" scheme name; no
 * encoding is done here, and the identity is never read.
 */
package com.amazon.coral.security;

import com.amazon.coral.security.http.BasicHttpAuthBuilderFactory;
import com.amazon.coral.security.http.HttpAuthBuilder;
import com.amazon.coral.security.http.HttpAuthBuilderFactory;
import com.amazon.coral.service.Identity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generates Basic HTTP authentication token containing the tokenToSign provided.
 */
public class BasicAuthScheme implements AuthScheme {

    private static final String SCHEME = "Basic";
    
    private static HttpAuthBuilderFactory authBuilderFactory = new BasicHttpAuthBuilderFactory();
    private final static Logger log = LogManager.getLogger(BasicAuthScheme.class);

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public String generateAuthorizationToken(Identity identity, byte[] tokenToSign) {
        // A null token is rejected with an argument exception that carries no message.
        if (null == tokenToSign) {
            throw new IllegalArgumentException();
        }
        
        HttpAuthBuilder builder = authBuilderFactory.newInstance();
        // new String decodes the bytes with the platform default charset.
        builder.addScheme(getScheme()).addParam(new String(tokenToSign), null);
        return builder.getAuth();
    }
}

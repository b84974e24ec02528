package com.amazon.coral.security.http;

/**
 * Builds the value of an HTTP Authorization header: a scheme followed by its parameters.
 */
public interface HttpAuthBuilder {

    HttpAuthBuilder addScheme(String scheme);

    /**
     * @param value null for a parameter that is a bare token, such as a Base64 credential
     */
    HttpAuthBuilder addParam(String name, String value);

    /**
     * @return {@code "<Scheme> <param>[, <param>...]"}
     */
    String getAuth();
}

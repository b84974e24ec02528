package com.amazon.coral.security.http;

/**
 * Makes {@link HttpAuthBuilder}s.
 */
public interface HttpAuthBuilderFactory {
    HttpAuthBuilder newInstance();
}

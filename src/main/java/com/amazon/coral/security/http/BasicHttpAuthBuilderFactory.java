/*
 * Each newInstance call returns a fresh builder with its own scheme and parameter joiner, so
 * builders share no state.
 */
package com.amazon.coral.security.http;

import java.util.StringJoiner;

/**
 * Makes builders writing {@code "<Scheme> <param>"}, parameters joined by ", " and each
 * {@code name} or {@code name=value}.
 */
public class BasicHttpAuthBuilderFactory implements HttpAuthBuilderFactory {

    @Override
    public HttpAuthBuilder newInstance() {
        return new HttpAuthBuilder() {
            private String scheme;
            private final StringJoiner params = new StringJoiner(", ");

            @Override
            public HttpAuthBuilder addScheme(final String s) {
                scheme = s;
                return this;
            }

            @Override
            public HttpAuthBuilder addParam(final String name, final String value) {
                // A null value adds only the name, e.g. addParam("abc", null) then
                // addParam("realm", "x") gives "abc, realm=x".
                params.add(value == null ? name : name + "=" + value);
                return this;
            }

            @Override
            public String getAuth() {
                // Scheme "Basic" with the bare parameter "xyz" gives "Basic xyz".
                return scheme + " " + params;
            }
        };
    }
}

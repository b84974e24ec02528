/*
 * Holds a user name and optional password and turns them into an HTTP Basic authorization token on
 * demand. generateAuthorizationToken Base64-encodes the credentials through getToken and hands the
 * encoded text's bytes to a new BasicAuthScheme with an empty Identity. It records any non-null
 * result on the request's identity before returning it.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.client.AuthTokenProxy;
import com.amazon.coral.security.AuthScheme;
import com.amazon.coral.security.BasicAuthScheme;
import com.amazon.coral.service.Identity;
import com.amazon.coral.service.IdentityHelper;
import com.amazon.coral.service.Request;

import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A client-side proxy for BasicAuthScheme.
 */
public class BasicAuthSchemeProxy implements AuthTokenProxy {

    private static Base64.Encoder encoder = Base64.getEncoder();

    private String userName;

    private String password;

    private static final Logger log = LogManager.getLogger(BasicAuthSchemeProxy.class);

    /**
     * @param userName
     *            the user name to be used for authentication wrapped in this proxy
     * @param password
     *            the password to be used for authentication wrapped in this proxy
     */
    public BasicAuthSchemeProxy(String userName, String password) {
        if (null == userName) {
            throw new IllegalArgumentException();
        }
        this.userName = userName;
        this.password = password;
    }

    /**
     * @see com.amazon.coral.client.AuthTokenProxy#generateAuthorizationToken(Request)
     */
    @Override
    public CharSequence generateAuthorizationToken(Request request) throws Throwable {
        AuthScheme scheme = new BasicAuthScheme();
        // The scheme receives the bytes of the already Base64-encoded text, not the raw
        // credentials; getBytes here and in getToken use the platform default charset.
        String authorizationToken = scheme.generateAuthorizationToken(new Identity(),
                getToken(userName, password).toString().getBytes());
        if (null != authorizationToken) {
            IdentityHelper.getIdentity(request).setAttribute("http-authorization", authorizationToken);
        }
        return authorizationToken;
    }

    /**
     * With a null password the token is the user name alone. Example: user "user" and password
     * "pw" join to "user:pw", which encodes to "dXNlcjpwdw==".
     */
    static CharSequence getToken(String userName, String password) {
        String token = userName;
        if (password != null) {
            token += ":" + password;
        }
        return encoder.encodeToString(token.getBytes());
    }
}

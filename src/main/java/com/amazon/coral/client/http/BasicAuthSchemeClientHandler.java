package com.amazon.coral.client.http;

import com.amazon.coral.client.CallConstant;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.Job;

/**
 * A client-side handler for BasicAuthScheme.
 */
public class BasicAuthSchemeClientHandler extends AbstractHandler {

    /**
     * Null only after the default constructor; setUsername must be called before use, or before()
     * fails on every request.
     */
    private String userName;

    /**
     * May stay null, in which case the token carries the user name alone.
     */
    private String password;

    /**
     * Default constructor. Use the setters before adding to the client.
     */
    public BasicAuthSchemeClientHandler() {
        super();
    }

    /**
     * @param userName
     *            the user name to be used for authentication
     */
    public BasicAuthSchemeClientHandler(String userName) {
        // Leaves the password null, so the token carries only the user name.
        this(userName, null);
    }

    /**
     * @param userName
     *            the user name to be used for authentication
     * @param password
     *            the password to be used for authentication
     */
    public BasicAuthSchemeClientHandler(String userName, String password) {
        if (null == userName) {
            throw new IllegalArgumentException();
        }
        this.userName = userName;
        this.password = password;
    }

    /**
     * @param userName
     *            the user name to be used for authentication.
     */
    public void setUsername(String userName) {
        if (null == userName) {
            throw new IllegalArgumentException();
        }
        this.userName = userName;
    }

    /**
     * @param password
     *            the password to be used for authentication.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @see com.amazon.coral.service.AbstractHandler#before(com.amazon.coral.service.Job)
     */
    @Override
    public void before(Job job) throws Throwable {
        // A new proxy is built per request from the current fields, so setter changes take effect
        // on the next request. A null user name throws IllegalArgumentException here, from the
        // proxy constructor.
        job.getRequest().setAttribute(CallConstant.AUTH_TOKEN_PROXY, new BasicAuthSchemeProxy(userName, password));
    }
}

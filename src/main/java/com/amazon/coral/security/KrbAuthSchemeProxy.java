/*
 * Produces a Negotiate authorization value for an outgoing request. The target host is read from
 * the request and turned into an HTTP service principal in the configured realm. That principal is
 * passed to KrbAuthScheme, which returns a Base64 token, and a shared auth builder wraps the token
 * after the scheme name.
 */
package com.amazon.coral.security;

import com.amazon.coral.client.AuthTokenProxy;
import com.amazon.coral.client.http.AuthorizationTokenGenerationException;
import com.amazon.coral.security.http.BasicHttpAuthBuilderFactory;
import com.amazon.coral.security.http.HttpAuthBuilder;
import com.amazon.coral.security.http.HttpAuthBuilderFactory;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Identity;
import com.amazon.coral.service.IdentityHelper;
import com.amazon.coral.service.Request;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generates Kerberos HTTP authentication token containing the Kerberos AP-REQ.
 * @see <a href="http://www.ietf.org/rfc/rfc4559.txt">RFC 4559</a>
 */
public class KrbAuthSchemeProxy implements AuthTokenProxy {

    private static HttpAuthBuilderFactory authBuilderFactory = new BasicHttpAuthBuilderFactory();
    
    private final KrbAuthScheme kScheme;
    private final String realm;

    private final static Logger log = LogManager.getLogger(KrbAuthSchemeProxy.class);

    
    /**
     * Uses the default Kerberos realm.
     */
    public KrbAuthSchemeProxy() {
        this("CORP.EXAMPLE");
    }

    public KrbAuthSchemeProxy(String krbRealm) {
        // The Kerberos scheme is built before the realm check, so its one-time setup still runs
        // when a null realm is then rejected.
        this.kScheme = new KrbAuthScheme();
        if (krbRealm == null) {
            throw new IllegalArgumentException();
        }
        realm = krbRealm;
    }

    @Override
    public CharSequence generateAuthorizationToken(Request request) throws Throwable {
        Identity identity = IdentityHelper.getIdentity(request);
        // The identity is passed along, but the String overload ignores it, so the token depends
        // only on the principal.
        CharSequence authorizationToken = kScheme.generateAuthorizationToken(identity, getPrincipal(request));

        HttpAuthBuilder builder = authBuilderFactory.newInstance();
        builder.addScheme(kScheme.getScheme()).addParam(authorizationToken.toString(), null);
        return builder.getAuth();
    }

    
    /**
     * Get the kerberos principal from the HTTP host in used the request context.
     * @return a Kerberos principal of the form HTTP/some-host.example@SOME.EXAMPLE
     */
    protected String getPrincipal(Request request) {
        String host = request.getAttribute(HttpConstant.HTTP_HOST);
    
        // Without a host attribute no principal can be formed, so token generation fails here.
        if (host == null) {
            throw new AuthorizationTokenGenerationException("Unable to determine host name from the request context");
        }
    
        int portIndex = host.indexOf(':');
        if (portIndex != -1) {
            host = host.substring(0, portIndex);
        }
    
        String principal = "HTTP/" + host + "@" + realm;
    
        if (log.isDebugEnabled()) {
            log.debug("Kerberos principal: " + principal);
        }
    
        return principal;
    }
}

package com.amazon.coral.security;

import com.amazon.coral.service.Identity;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Generates Kerberos HTTP authentication token for a given service name.
 * @see <a href="http://www.ietf.org/rfc/rfc4559.txt">RFC 4559</a>
 */
public class KrbAuthScheme implements AuthScheme  {

    private static final Logger log = LogManager.getLogger(KrbAuthScheme.class);

    private static final String profile = "com.sun.security.jgss.krb5.initiate";
    private static Oid krb5oid;

    private static boolean initialized = false;

    /**
     * Shares the class lock with token generation, so an initialization in progress holds up
     * initSecContext in every instance.
     */
    private static synchronized void initialize() {
        if ( initialized ) {
            return;
        }

        try {
            // Kerberos v5 mechanism oid
            krb5oid = new Oid("1.2.840.113554.1.2.2");

            // JGSS login module honors that using TGT from cache default.
            // useSubjectCredsOnly=true would use subject's credentials.
            System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

            // remove any reliance on JVM keytab or TGT cache path
            // and initiate the config entries to Krb5LoginModule
            Map<String, Object> entrySettings = new HashMap<>();
            entrySettings.put("doNotPrompt", "true");
            entrySettings.put("useTicketCache", "true");
            // KRB5CCNAME may be unset, in which case this option is stored as null.
            entrySettings.put("ticketCache", System.getenv("KRB5CCNAME"));
            entrySettings.put("renewTGT", "true");
            entrySettings.put("isInitiator", "true");

            String principal = System.getenv("KRB_CLIENT_PRINCIPAL");
            // An empty principal is treated the same as an unset one, so no principal option is
            // added.
            if(null != principal && !principal.isEmpty() ) {
                entrySettings.put("principal", principal);
            }

            if (log.isTraceEnabled()) {
                entrySettings.put("debug", "true");
            }

            AppConfigurationEntry[] entries = new AppConfigurationEntry[] {
                    new AppConfigurationEntry(
                            "com.sun.security.auth.module.Krb5LoginModule",
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                            entrySettings)
            };

            CoralSecurityProvider.getInstance();
            // Entries go under the JGSS initiator entry name, so the Kerberos initiator uses them
            // instead of a JVM login config.
            CoralSecurityProvider.putGlobal(profile, entries);


            // These are JVM-wide properties and stay set for the rest of the process, even if
            // trace logging is later turned off.
            if (log.isTraceEnabled()) {
                // Turn on JVM debugging info for Krb
                System.setProperty("sun.security.krb5.debug", "true");
                System.setProperty("java.security.debug", "true");
                System.setProperty("java.security.auth.debug", "true");
            }

            // Set last, so an exception in any step above leaves it false and the next constructor
            // retries the whole setup.
            initialized = true;
        } catch (Throwable t) {
            log.error(t);
            // Any Throwable, Errors included, is wrapped, so the constructor fails with an
            // unchecked exception.
            throw new RuntimeException(KrbAuthScheme.class.getCanonicalName()
                    + " failed initialization", t);
        }
    }

    // Base64 encoder to encode the GSS-API token in Base64.
    private final Base64.Encoder encoder;
    private final GSSManager manager;

    public KrbAuthScheme() {
        // check for the Kerberos login module at runtime
        try {
            // Probes for the login module before any JGSS setup, so a JVM without it fails here
            // with IllegalArgumentException.
            Class.forName("com.sun.security.auth.module.Krb5LoginModule");
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Kerberos support requires Java 6");
        }
        encoder = Base64.getEncoder();

        initialize();

        // Create a GSSManager object.
        manager = GSSManager.getInstance();
    }

    /**
     * Generate a Kerberos authorization token for the given service principal.
     *
     * @param identity The ignored argument for the generateAuthorizationToken in interface AuthScheme
     * @param tokenToSign principal for kerberos authentication in String format.
     * @return Base64 encoded AP-Req
     */
    @Override
    public String generateAuthorizationToken(final Identity identity, final byte[] tokenToSign) {
        // The bytes are decoded with the platform default charset. A null array throws
        // NullPointerException here, before the wrapped block.
        return generateAuthorizationToken(identity, new String(tokenToSign));
    }

    public String generateAuthorizationToken(final Identity identity, final String principal) {

        try {
            // A null name type leaves parsing of the principal string to the default name type.
            GSSName servicePrincipal = manager.createName(principal, null);

            // Create or acquire a context for the given service.
            GSSContext context = manager.createContext(servicePrincipal, krb5oid, null, GSSContext.DEFAULT_LIFETIME);
            // Set this parameter to true if mutual authentication is desired.
            context.requestMutualAuth(false);
            // Set this parameter to true to allow credential delegation.
            context.requestCredDeleg(true);

            // An empty input token makes this the first leg. initSecContext returns the initial
            // token without any reply from the server.
            byte[] token = new byte[0];
            // Locked on the class, so token generation is serialized across all instances in the
            // JVM.
            synchronized (KrbAuthScheme.class) {
                token = context.initSecContext(token, 0, token.length);
            }
            return encoder.encodeToString(token);
        } catch (Throwable t) {
            // Every failure, including a malformed principal, reaches the caller as one
            // RuntimeException.
            throw new RuntimeException("Unable to obtain kerberos token", t);
        }
    }

    @Override
    public String getScheme() {
        return "Negotiate";
    }
}

package com.amazon.coral.client.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.coral.client.ApacheHttpHandler;
import com.amazon.coral.client.HttpDestinationClientHandler;
import com.amazon.coral.client.LocalHttpServer;
import com.amazon.coral.security.CoralSecurityProvider;

import java.io.File;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Kerberos against an in-process KDC of realm CORP.EXAMPLE. The test logs in from a keytab, put
 * under the JGSS initiator entry in place of the ticket cache that the handler's entry names.
 */
public class KrbAuthSchemeClientHandlerTest {
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    /**
     * Builds a single required Krb5LoginModule entry that reads the principal's key from the
     * keytab without prompting. initiator is true for the client side and false for the acceptor.
     */
    private static AppConfigurationEntry[] keytabLogin(String principal, File keytab, boolean initiator) {
        return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                Map.of("useKeyTab", "true", "keyTab", keytab.getPath(), "principal", principal, "storeKey", "true",
                        "doNotPrompt", "true", "isInitiator", String.valueOf(initiator)))};
    }

    @Test
    public void theServerGetsATokenForItsHostThatItsKeytabAccepts() throws Exception {
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir.getRoot());
        kdc.setKdcHost("127.0.0.1");
        kdc.setKdcRealm("CORP.EXAMPLE");
        kdc.setAllowUdp(false);
        // The free port is found by binding port 0 and releasing it before the KDC binds it; with
        // UDP turned off, only this TCP port is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            kdc.setKdcTcpPort(socket.getLocalPort());
        }
        kdc.init();
        kdc.start();
        try (LocalHttpServer server = new LocalHttpServer()) {
            File keytab = new File(dir.getRoot(), "test.keytab");
            kdc.createAndExportPrincipals(keytab, "client", "HTTP/127.0.0.1");
            // The KDC writes krb5.conf into its work directory, and this process-wide property
            // makes JGSS use that realm and KDC.
            System.setProperty("java.security.krb5.conf", new File(dir.getRoot(), "krb5.conf").getPath());

            KrbAuthSchemeClientHandler handler = new KrbAuthSchemeClientHandler();
            // The initiate entry must be in place before the request, because the handler obtains
            // its token while the chain runs.
            CoralSecurityProvider.putGlobal("com.sun.security.jgss.krb5.initiate",
                    keytabLogin("client@CORP.EXAMPLE", keytab, true));
            LocalHttpServer.run(LocalHttpServer.newJob(), new HttpDestinationClientHandler(server.url("/")),
                    handler, new ApacheHttpHandler());

            String authorization = server.headers.getFirst("Authorization");
            assertTrue(authorization, authorization.startsWith("Negotiate "));
            CoralSecurityProvider.putGlobal("com.sun.security.jgss.krb5.accept",
                    keytabLogin("HTTP/127.0.0.1@CORP.EXAMPLE", keytab, false));
            // A null credential makes the acceptor use default acceptor credentials, which come
            // from the accept entry installed just before.
            GSSContext acceptor = GSSManager.getInstance().createContext((GSSCredential) null);
            byte[] token = Base64.getDecoder().decode(authorization.substring("Negotiate ".length()));
            acceptor.acceptSecContext(token, 0, token.length);
            assertEquals("client@CORP.EXAMPLE", acceptor.getSrcName().toString());
        } finally {
            // Stops the KDC even when an assertion fails; the server has already been closed by
            // the try-with-resources.
            kdc.stop();
        }
    }
}

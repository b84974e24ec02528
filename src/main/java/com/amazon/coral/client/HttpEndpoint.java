/*
 * Parses an endpoint string once, at construction, and keeps its scheme, whether it is secure, the
 * string exactly as given, and a host value for later reads. The constructor rejects null input,
 * unparseable strings and any scheme other than http, http+unix or https, each with
 * IllegalArgumentException; a missing scheme defaults to http. The host is the URI host with the
 * port appended only when a port is written and it is not the default for the scheme. All fields
 * are final, so an instance never changes after construction.
 */
package com.amazon.coral.client;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class HttpEndpoint {
    private static final Logger log = LogManager.getLogger(HttpEndpoint.class);
    private static final int DEFAULT_HTTP_PORT = 80;
    private static final int DEFAULT_HTTPS_PORT = 443;

    private final String scheme;
    private final boolean isSecure;
    private final String uri;
    private final String host;

    public HttpEndpoint(CharSequence uri) {
        if (uri == null) {
            throw new IllegalArgumentException("URI must not be null");
        }

        URI parsedUri = null;
        try {
            parsedUri = new URI(uri.toString());
            // A path that starts with two slashes is only logged at fatal level, and construction
            // still goes on.
            if (parsedUri.getPath().startsWith("//")) {
                log.fatal("The URI path {} is invalid, as it begins with multiple slashes."
                                + " This call WILL break in a future release of Coral. "
                                + "For more information see: https://issues.example/issues/CORAL-1411",
                        parsedUri.getPath());
            }
            String schemeName = parsedUri.getScheme();
            this.scheme = null == schemeName ? "http" : schemeName;

            // We must have HTTP or HTTPS.
            if ("http".equalsIgnoreCase(this.scheme) || "http+unix".equalsIgnoreCase(this.scheme)) {
                this.isSecure = false;
            } else if ("https".equalsIgnoreCase(this.scheme)) {
                this.isSecure = true;
            } else {
                throw new IllegalArgumentException("URI scheme must be either http or https: " + uri);
            }

            // The URI is kept exactly as given.
            this.uri = uri.toString();
            // Host compute
            final int port = parsedUri.getPort();
            if (port == -1) {
                // No port given, so the host has no ":"
                host = parsedUri.getHost();
            }
            // They explicitly had a port, but let's drop it if it was default.
            else if (this.isExplicitPortDefault(port)) {
                host = parsedUri.getHost();
            } else {
                host = parsedUri.getHost() + ":" + port;
            }
        } catch (final URISyntaxException ex) {
            // Syntax errors are rethrown unchecked, so callers see one exception type for every
            // bad input.
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Depends on isSecure having been assigned first, which the constructor does; http+unix counts
     * as not secure, so port 80 is dropped for it too.
     */
    private boolean isExplicitPortDefault(final int port) {
        if (!this.isSecure && port == DEFAULT_HTTP_PORT) return true;
        if (this.isSecure && port == DEFAULT_HTTPS_PORT) return true;

        return false;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The authority portion is documented in the RFC here:
     * https://tools.ietf.org/html/rfc3986#section-3.2
     *
     * @return as seen above.
     */
    public String getHost() {
        return host;
    }
}

/*
 * Pulls pieces out of a URL string with regular expressions. Each getter returns the first capture
 * group, or null when the whole input does not match.
 */
package com.amazon.coral.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper methods for {@link HttpDestinationClientHandler}.
 */
abstract class HttpDestinationClientHandlerHelper {

    private static final Pattern queryString = Pattern.compile("[^\\?]*\\?(.*)");

    private static final Pattern protocol = Pattern.compile("(\\w+).*");

    private static final Pattern host = Pattern.compile("\\w+://([\\w\\.-]+).*");

    /**
     * Matches only when a colon and digits follow the host, so a URL with no explicit port yields
     * null.
     */
    private static final Pattern port = Pattern.compile("\\w+://[^:/]+:(\\d+).*");

    /**
     * The path starts at the first slash after the authority and stops before any '?', so the
     * query string is excluded.
     */
    private static final Pattern uri = Pattern.compile("\\w+://[^/]+(/[^\\?]*).*");

    public static CharSequence getVerb(CharSequence url) {
        // Not implemented; always returns null
        return null;
    }

    public static CharSequence getProtocol(CharSequence url) {
        return match(protocol, url);
    }

    public static CharSequence getHost(CharSequence url) {
        return match(host, url);
    }

    public static CharSequence getPort(CharSequence url) {
        return match(port, url);
    }

    public static CharSequence getUriPath(CharSequence url) {
        return match(uri, url);
    }

    public static CharSequence getQueryString(CharSequence url) {

        return match(queryString, url);
    }

    private static CharSequence match(Pattern pattern, CharSequence input)
    {
        Matcher m = pattern.matcher(input);

        // matches() requires the entire input to fit the pattern, not just a prefix.
        if(!m.matches()) {
            return null;
        }
        else {
            return m.group(1);
        }
    }
}

/*
 * Rewrites requests for listed paths to fixed targets: each request path is looked up exactly, and
 * on a hit the target is fetched from the wrapped factory instead. Paths without an entry pass
 * straight through. When the wrapped factory cannot serve a target that is an absolute URL, the
 * result is a Content carrying only that URL as its path, with null MIME type and stream.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.util.CharSequenceHashFunctor;
import com.amazon.coral.util.CharSequenceHashMap;
import com.amazon.coral.util.PathSequence;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RedirectContentFactory extends AbstractContentFactory {

    private static final Logger log = LogManager.getLogger(RedirectContentFactory.class);

    private static final Pattern SCHEME_PATTERN = Pattern.compile("([a-z]+:/)(/.+)");

    private final ContentFactory contentFactory;

    private final Map<CharSequence, CharSequence> redirects;

    public RedirectContentFactory(final ContentFactory contentFactory,
                                  Map<CharSequence, CharSequence> redirects) {

        if (contentFactory == null) {
            throw new IllegalArgumentException();
        }

        if (redirects == null) {
            throw new IllegalArgumentException();
        }

        // Keys and targets are stored in PathSequence form so that a lookup with the request's
        // PathSequence can match; keys compare case-sensitively.
        Map<CharSequence, CharSequence> m =
                new CharSequenceHashMap(CharSequenceHashFunctor.CASE_SENSITIVE);

        for (Map.Entry<CharSequence, CharSequence> e : redirects.entrySet()) {
            m.put(PathSequence.newInstance(e.getKey()),
                    getRedirectTarget(e.getValue()));
        }

        this.redirects = Collections.unmodifiableMap(m);
        this.contentFactory = contentFactory;
    }

    private static CharSequence getRedirectTarget(CharSequence target) {

        Matcher m = SCHEME_PATTERN.matcher(target);

        // Only the part after the scheme goes through PathSequence, which keeps "https:/" verbatim
        // in front; a target without a scheme is converted whole.
        if (m.matches()) {
            return m.group(1) + PathSequence.newInstance(m.group(2));
        }

        return PathSequence.newInstance(target);
    }

    @Override
    public Content newContent(final CharSequence path)
            throws IOException {

        PathSequence p = PathSequence.newInstance(path);

        CharSequence target = this.redirects.get(p);

        if (target == null) {
            return this.contentFactory.newContent(p);
        }
        final String request = p.toString();

        if (log.isDebugEnabled()) {
            log.debug("Redirecting " + request + " to " + target);
        }

        // The target is fetched in place of the request; the requested path is used only in the
        // debug log.
        final Content c = this.contentFactory.newContent(target);

        if (c == null) {

            // A URL target the wrapped factory cannot serve becomes a location-only Content; a
            // plain path it cannot serve yields null.
            if (SCHEME_PATTERN.matcher(target).matches()) {
                return new Content() {

                    @Override
                    public String getPath() {
                        return target.toString();
                    }

                    @Override
                    public String getMimeType() {
                        return null;
                    }

                    @Override
                    public InputStream getInputStream()
                            throws IOException {

                        return null;
                    }

                    @Override
                    public String toString() {
                        return getPath();
                    }
                };
            }

            return null;
        }

        // This wrapper reports the fetched content's own path, not the requested one.
        return new Content() {

            @Override
            public String getPath() {
                return c.getPath();
            }

            @Override
            public String getMimeType() {
                return c.getMimeType();
            }

            @Override
            public InputStream getInputStream()
                    throws IOException {

                return c.getInputStream();
            }

            @Override
            public String toString() {
                return getPath();
            }
        };
    }
}

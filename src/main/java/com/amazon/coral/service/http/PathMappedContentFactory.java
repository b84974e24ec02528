/*
 * Serves content under one path prefix from another. A request under newPrefix is looked up in the
 * wrapped factory at the matching place under oldPrefix. The result is wrapped so that it reports
 * the requested path, while its MIME type and stream come from the mapped lookup. Requests outside
 * newPrefix get whatever the wrapped factory returns for them directly. Both prefixes and each
 * request path go through PathSequence.newInstance, so that startsWith compares them in one form.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.util.PathSequence;

import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PathMappedContentFactory extends AbstractContentFactory {

    private static final Logger log = LogManager.getLogger(PathMappedContentFactory.class);

    private final ContentFactory contentFactory;
    private final CharSequence newPrefix;
    private final CharSequence oldPrefix;

    public PathMappedContentFactory(final ContentFactory contentFactory, CharSequence newPrefix, CharSequence oldPrefix) {

        if (contentFactory == null) {
            throw new IllegalArgumentException();
        }

        if (newPrefix == null) {
            throw new IllegalArgumentException();
        }

        if (oldPrefix == null) {
            throw new IllegalArgumentException();
        }

        newPrefix = PathSequence.newInstance(newPrefix);
        oldPrefix = PathSequence.newInstance(oldPrefix);

        this.newPrefix = newPrefix;
        this.oldPrefix = oldPrefix;
        this.contentFactory = contentFactory;
    }

    @Override
    public Content newContent(final CharSequence path)
            throws IOException {

        PathSequence p = PathSequence.newInstance(path);

        // The direct lookup always runs, but its result is returned only when no mapping applies;
        // for a mapped path it is replaced by the lookup at the mapped path.
        Content content = this.contentFactory.newContent(p);

        if (!startsWith(p, this.newPrefix)) {
            return content;
        }

        CharSequence postfix = p.subSequence(this.newPrefix.length(), p.length());

        // Map only on a path-segment boundary: "/new" maps "/new/x" but not "/newer/x".
        if (postfix.length() > 0 && postfix.charAt(0) != '/' && this.newPrefix.charAt(this.newPrefix.length() - 1) != '/') {
            return content;
        }

        CharSequence newPath;

        // A path equal to newPrefix maps to oldPrefix itself. Otherwise oldPrefix, a slash and the
        // remainder are joined, so oldPrefix "/old" with remainder "x" gives "/old/x" before
        // PathSequence.newInstance is applied.
        if (postfix.length() == 0) {
            newPath = this.oldPrefix;
        } else {
            newPath = new StringBuilder(this.oldPrefix).append('/').append(postfix);
        }

        // Despite the names, renamed holds the path as requested and original holds the mapped
        // path that is actually fetched.
        final String renamed = p.toString();
        final String original = PathSequence.newInstance(newPath).toString();

        // Get content using new path
        Content c;

        if (log.isDebugEnabled()) {
            log.debug("Fetching " + original + " as " + renamed);
        }

        c = this.contentFactory.newContent(original);

        // A missing mapped resource yields null; there is no fallback to the direct lookup.
        if (c == null) {
            return null;
        }

        return new Content() {

            @Override
            public String getPath() {
                return renamed;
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

    /**
     * Compares case-sensitively, char by char; an empty prefix matches every target and a prefix
     * longer than the target never matches.
     */
    protected boolean startsWith(CharSequence target,
                                 CharSequence prefix) {

        if (prefix.length() > target.length()) return false;
        for (int i = 0; i < prefix.length(); ++i) {
            if (prefix.charAt(i) != target.charAt(i)) return false;
        }
        return true;
    }
}

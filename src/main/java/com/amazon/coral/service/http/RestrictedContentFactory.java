/*
 * Forwards a request only when its PathSequence form exactly equals one of the paths given at
 * construction. Any other path, including one below a listed path, gets null without the wrapped
 * factory being called.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.util.CharSequenceHashFunctor;
import com.amazon.coral.util.CharSequenceHashSet;
import com.amazon.coral.util.PathSequence;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

/**
 * Wraps a ContentFactory implementation to provide a basic security restriction
 * based on a whitelist of allowed paths.
 */
public class RestrictedContentFactory extends AbstractContentFactory {

    private final ContentFactory contentFactory;
    private final Set<CharSequence> whitelist;

    public RestrictedContentFactory(final ContentFactory contentFactory, CharSequence... paths) {

        if (contentFactory == null) {
            throw new IllegalArgumentException();
        }

        if (paths == null) {
            throw new IllegalArgumentException();
        }

        // Entries compare case-sensitively. A null entry aborts construction, and an empty list
        // leaves every request refused.
        Set<CharSequence> whitelist = new CharSequenceHashSet(CharSequenceHashFunctor.CASE_SENSITIVE);

        for (CharSequence cs : paths) {

            if (cs == null) {
                throw new IllegalArgumentException();
            }

            whitelist.add(PathSequence.newInstance(cs));
        }

        this.contentFactory = contentFactory;
        this.whitelist = Collections.unmodifiableSet(whitelist);
    }

    @Override
    public Content newContent(final CharSequence path)
            throws IOException {

        // The request is converted the same way as the whitelist entries before the lookup, and
        // the converted form is what gets forwarded.
        PathSequence p = PathSequence.newInstance(path);

        if (this.whitelist.contains(p)) {
            return this.contentFactory.newContent(p);
        }

        return null;
    }
}

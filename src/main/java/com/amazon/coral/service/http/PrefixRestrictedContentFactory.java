/*
 * Passes a request to the wrapped factory only when its PathSequence form is the configured prefix
 * itself or lies below it on a path-segment boundary. Every other path gets null without the
 * wrapped factory being called.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.util.PathSequence;

import java.io.IOException;

public class PrefixRestrictedContentFactory extends AbstractContentFactory {

    private final ContentFactory contentFactory;
    private final CharSequence prefix;

    public PrefixRestrictedContentFactory(final ContentFactory contentFactory, CharSequence prefix) {

        if (contentFactory == null) {
            throw new IllegalArgumentException();
        }

        if (prefix == null) {
            throw new IllegalArgumentException();
        }

        this.contentFactory = contentFactory;

        this.prefix = PathSequence.newInstance(prefix);
    }

    @Override
    public Content newContent(final CharSequence path)
            throws IOException {

        PathSequence p = PathSequence.newInstance(path);

        if (startsWith(p, this.prefix)) {

            CharSequence postfix = p.subSequence(this.prefix.length(), p.length());

            // With prefix "/static", the paths "/static" and "/static/a.css" pass, while
            // "/statics/a.css" leaves the remainder "s/a.css" and is refused.
            if (postfix.length() == 0 || postfix.charAt(0) == '/') {

                return this.contentFactory.newContent(p);
            }
        }

        return null;
    }

    /**
     * Compares case-sensitively, char by char; an empty prefix matches every path.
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

/*
 * Hides chosen header names behind a prefixed alias. For each name in filter, values added through
 * this wrapper are stored in the delegate under "x-amzn-Remapped-" plus the name, and reads of
 * that name go to the prefixed entry. Name listings show the prefixed entry under its bare name.
 * The delegate's own entries under a filtered bare name are left out of listings and cannot be
 * read through getValue or getValues.
 */
package com.amazon.coral.service.http;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class RemappedHttpHeaders implements HttpHeaders {

    private static final String REMAP_PREFIX = "x-amzn-Remapped-";

    private final Set<CharSequence> filter;
    private final HttpHeaders delegate;

    public RemappedHttpHeaders(final Set<CharSequence> filter, final HttpHeaders delegate) {

        if (filter == null) {
            throw new IllegalArgumentException();
        }
        if (delegate == null) {
            throw new IllegalArgumentException();
        }

        this.filter = filter;
        this.delegate = delegate;
    }

    @Override
    public CharSequence getValue(final CharSequence header) {
        return delegate.getValue(resolveNameForGet(header));
    }

    @Override
    public Iterable<CharSequence> getValues(final CharSequence header) {
        return delegate.getValues(resolveNameForGet(header));
    }

    @Override
    public void addValue(final CharSequence header, final CharSequence... values) {

        // A prefixed name whose bare form is filtered is refused, because storing it directly
        // would mix it with remapped values. With filter {"Host"}, adding "x-amzn-Remapped-Host"
        // throws, while adding "Host" stores the value under that prefixed name.
        if (hasPrefix(header) && filter.contains(removePrefix(header))) {
            throw new IllegalArgumentException(String.format(
                    "No HTTP header name could possibly remap to `%s`; set `%s` instead",
                    header, removePrefix(header)));
        }

        if (filter.contains(header)) {
            delegate.addValue(addPrefix(header), values);
        } else {
            delegate.addValue(header, values);
        }
    }

    @Override
    public Iterable<CharSequence> getHeaderNames() {

        Collection<CharSequence> names = new ArrayList<CharSequence>();

        for (CharSequence name : delegate.getHeaderNames()) {
            if (filter.contains(name)) {

                /* Silently filter out this header name */

            } else if (hasPrefix(name) && filter.contains(removePrefix(name))) {
                names.add(removePrefix(name));
            } else {
                names.add(name);
            }
        }

        return names;
    }

    private CharSequence resolveNameForGet(final CharSequence header) {

        if (filter.contains(header)) {
            return addPrefix(header);
        }

        return header;
    }

    private String addPrefix(final CharSequence header) {
        return REMAP_PREFIX + header;
    }

    private boolean hasPrefix(final CharSequence header) {
        // A name must be longer than the prefix to count, and the prefix comparison ignores case,
        // so "X-AMZN-REMAPPED-Host" is recognized too.
        if (header.length() <= REMAP_PREFIX.length()) {
            return false;
        }

        return header.toString().substring(0, REMAP_PREFIX.length()).equalsIgnoreCase(REMAP_PREFIX);
    }

    /**
     * Callers check hasPrefix first; the rest of the name is returned with its case unchanged.
     */
    private String removePrefix(final CharSequence header) {

        if (!hasPrefix(header)) {
            throw new IllegalArgumentException();
        }

        return header.toString().substring(REMAP_PREFIX.length());
    }
}

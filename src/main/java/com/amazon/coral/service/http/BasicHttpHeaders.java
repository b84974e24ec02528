package com.amazon.coral.service.http;

import com.amazon.coral.util.CharSequenceHashFunctor;
import com.amazon.coral.util.CharSequenceHashMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

/**
 * A basic, non-thread-safe HTTP headers implementation.
 */
public class BasicHttpHeaders
                implements DeletableHttpHeaders
{
    /**
     * Records case-insensitive header names and their values. If the header has a
     * unique value, the value is stored as a {@code CharSequence}. If multiple
     * values have been registered for the header, then the corresponding value in
     * the map is a {@code LinkedList} containing the values for the
     * header. The header values are stored in their insertion order.
     *
     * @see #addValue
     */
    private final
    Map<CharSequence,Object> headers = new CharSequenceHashMap(CharSequenceHashFunctor.CASE_INSENSITIVE);

    // ------------------------------------------------------
    // com.amazon.coral.service.http.HttpHeaders interface
    // ------------------------------------------------------

    public
    CharSequence getValue (CharSequence header) {

        if (header == null) {
            throw new IllegalArgumentException();
        }

        // Each stored value is either a bare CharSequence (one value) or a LinkedList (several);
        // absent headers map to null.
        Object v = headers.get(header);

        // If 'null', then no value has been stored for this header. If the value
        // is a 'CharSequence', then a unique value has previously been stored.
        // Otherwise, 'v' is a 'LinkedList<CharSequence>' so we simply return the
        // first header value.

        if (v instanceof CharSequence) {
            return (CharSequence) v;
        }
        else if (v instanceof LinkedList) {
            LinkedList<CharSequence> l = ((LinkedList<CharSequence>) v);
            // A list is only stored after values were added to it, so it is never empty here; this
            // returns the first value inserted.
            return l.getFirst();
        }
        else {
            return null;
        }
    }


    /**
     *
     * @return a list of previously stored values for the given header, in
     *         insertion order. The values returned are not guaranteed to be
     *         stored uniquely. {@code null} will be returned if this object
     *         does not hold any values for the given header.
     */
    public
    Iterable<CharSequence> getValues (CharSequence header) {

        if (header == null) {
            throw new IllegalArgumentException();
        }

        Object v = headers.get(header);

        // If 'null', then no value has been stored for this header. If the value
        // is a 'CharSequence', then a unique value has previously been stored.
        // Otherwise, 'v' is a 'LinkedList<CharSequence>' so we return a
        // read-only view of all the header values.

        if (v instanceof CharSequence) {
            // A single value gets a fresh list, so changes to the returned list do not reach the
            // stored header.
            LinkedList<CharSequence> l = new LinkedList<CharSequence>();
            l.add((CharSequence) v);
            return l;
        }
        else if (v instanceof LinkedList) {
            LinkedList<CharSequence> l = ((LinkedList<CharSequence>) v);
            // This is a read-only view of the live list, so values added later through addValue
            // show up in it.
            return Collections.unmodifiableList(l);
        }
        else {
            return null;
        }

    } // BasicHttpHeaders.getValues()


    public
    void addValue (CharSequence header, CharSequence... values) {

        if (header == null) {
            throw new IllegalArgumentException();
        }
        if (values == null) {
            throw new IllegalArgumentException("Null values array found for HTTP header '" + header + "'");
        }
        // Every check runs before the map is touched, so a rejected call leaves the header exactly
        // as it was.
        for (CharSequence value : values) {
            if (value == null) {
                throw new IllegalArgumentException("At least one null value found for HTTP header '" + header + "'");
            }
        }
        // Null elements are reported before an empty array is, so an empty array only fails here.
        if (values.length == 0) {
            throw new IllegalArgumentException();
        }

        LinkedList<CharSequence> l = null;

        Object v = headers.get(header);

        // A second value for a header turns the bare CharSequence into a list that holds the old
        // value first.
        if (v instanceof CharSequence) {
            // Only a single value has been stored for the given key. We allocate
            // a new linked list and add the only value to the linked list.
            l = new LinkedList<CharSequence>();
            l.add((CharSequence) v);
        }
        else if (v instanceof LinkedList) {
            // Multiple values have been registered for this header. Each of
            // these values is stored in a linked list; simply take a reference to
            // that linked list
            l = (LinkedList<CharSequence>) v;
        }

        else {
            // v == null implies that no value has been registered for this
            // key yet. If there is only one value, then we just store it
            // directly as the header value. If there are multiple values,
            // then we allocate a new linked list
            if (values.length == 1) {
                // The first single value is stored bare; only a later addValue converts it into a
                // list.
                headers.put(header, values[0]);
                return;
            }
            l = new LinkedList<CharSequence>();
        }

        // Add the values into the linked list and store
        // the updated list in the map
        l.addAll(Arrays.asList(values));
        // Needed for newly made lists; for an existing list this stores the same reference again.
        headers.put(header, l);

    } // BasicHttpHeaders.addValue


    public
    Iterable<CharSequence> getHeaderNames () {

        // The key-set view is read-only but live, so headers added or removed later appear in it.
        return Collections.unmodifiableSet(headers.keySet());

    } // BasicHttpHeaders.getHeaderNames()

    // ------------------------------------------------------
    // com.amazon.coral.service.http.DeletableHttpHeaders interface
    // ------------------------------------------------------

    /**
     * Removes all of the values associated with the HTTP header with the
     * specified name as the key. If no header exists with the specified
     * name, this method does nothing.
     */
    public
    void removeHeaderValues (CharSequence headerName) {
        headers.remove(headerName);
    }

} // class BasicHttpHeaders

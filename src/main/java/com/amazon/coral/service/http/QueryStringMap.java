package com.amazon.coral.service.http;

import com.amazon.coral.util.http.uri.QueryStringParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides a map of query string fields to value with the following behavior:
 * If the query string contains one instance of a particular key, then the
 * value of the key can be returned as a string.  If there are multiple,
 * collated values of the same key then they will be returned as an
 * instance of a List.
 */
public class QueryStringMap {

    private final String queryString;
    private final Map<String, List<String>> map;

    /**
     * Constructor from the path
     *
     * @param uri the URI of the request
     */
    public QueryStringMap(CharSequence uri) {

        // So that we don't have to check for `null` anywhere else
        if (uri == null) {
            this.queryString = "";
            this.map = Collections.emptyMap();

        // Otherwise, parse.
        } else {

            CharSequence qs = QueryStringParser.getQuery(uri);

            if (qs == null) {
                this.queryString = "";
                this.map = Collections.emptyMap();
            } else {
                // We'll cache a String as `toString` is very cheap on String objects
                this.queryString = qs.toString();
                // Each key maps to every value in the order collated by the parser. Repeated keys
                // are kept, not overwritten.
                this.map = QueryStringParser.toMapOfLists(qs);
            }
        }
    }

    public CharSequence getQueryString() {
        return this.queryString;
    }

    public boolean hasValue(String key) {
        return this.map.containsKey(key);
    }

    public Set<String> getKeys() {
        // Read-only view of the keys, so callers cannot remove entries from the map.
        return Collections.unmodifiableSet(this.map.keySet());
    }

    /**
     * Gets the first value found for a particular key from the query string.
     *
     * @param key the search key
     * @return the value for the key or null
     */
    public String getValue(String key) {
        List<String> values = map.get(key);
        // Only the first of several values for a key is returned. A missing key or an empty value
        // list gives null.
        return (values == null || values.size() == 0) ? null : this.map.get(key).get(0);
    }

    /**
     * Gets all of the values found for a particular key from the query string.
     *
     * @param key the search key
     * @return an List containing the values for the key or an empty List
     */
    public List<String> getValues(String key) {
        List<String> values = this.map.get(key);
        // Never returns null: an unknown key gives an empty list. A known key gives a read-only
        // view of the stored list.
        return values == null ? Collections.<String>emptyList() : Collections.unmodifiableList(values);
    }
}

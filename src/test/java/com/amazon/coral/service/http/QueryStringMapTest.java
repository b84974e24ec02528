/*
 * Checks how QueryStringMap parses the query part of a request target. It keeps the raw query
 * string, keeps repeated keys in order, percent-decodes keys and values, accepts keys without '=',
 * and gives an empty result when there is no query or the target is null.
 */
package com.amazon.coral.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class QueryStringMapTest {

    @Test
    public void repeatedAndEncodedKeys() {
        // "c%3Dd=e%26f" is split on & and = before decoding, so the encoded = and & survive as the
        // key "c=d" and the value "e&f".
        QueryStringMap m = new QueryStringMap("/p?a=1&b=x%20y&a=2&c%3Dd=e%26f&flag");

        assertEquals("a=1&b=x%20y&a=2&c%3Dd=e%26f&flag", m.getQueryString());
        assertEquals(Arrays.asList("1", "2"), m.getValues("a"));
        assertEquals("1", m.getValue("a"));
        assertEquals("x y", m.getValue("b"));
        assertEquals("e&f", m.getValue("c=d"));
        assertTrue(m.hasValue("flag"));
        // Keys come in order of first appearance, with "a" listed once although it appears twice.
        assertEquals(Arrays.asList("a", "b", "c=d", "flag"), Arrays.asList(m.getKeys().toArray()));
    }

    @Test
    public void noQueryGivesAnEmptyMap() {
        // A target with no '?' and a null target behave the same: an empty query string, a null
        // value and an empty list.
        for (QueryStringMap m : new QueryStringMap[] {new QueryStringMap("/p"), new QueryStringMap(null)}) {
            assertEquals("", m.getQueryString());
            assertFalse(m.hasValue("a"));
            assertNull(m.getValue("a"));
            assertEquals(Collections.emptyList(), m.getValues("a"));
        }
    }
}

/*
 * Checks BasicHttpHeaders for case-insensitive names, ordered multiple values, comma splitting and
 * removal. It also checks RemappedHttpHeaders, which stores headers named in its filter set under
 * a prefixed name in the delegate.
 */
package com.amazon.coral.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.coral.util.CharSequenceHashFunctor;
import com.amazon.coral.util.CharSequenceHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class HttpHeadersTest {

    private static List<String> list(Iterable<CharSequence> values) {
        // Values are copied into Strings so they compare equal with String lists; a CharSequence
        // need not equal a String.
        List<String> l = new ArrayList<String>();
        for (CharSequence v : values) {
            l.add(v.toString());
        }
        return l;
    }

    @Test
    public void basicHeadersIgnoreCaseAndKeepValuesInOrder() {
        BasicHttpHeaders h = new BasicHttpHeaders();
        h.addValue("Content-Encoding", "amz-1.0, gzip");
        // The second add, in different case, joins the same header. getValue returns the first
        // value. Splitting trims each piece and drops empty ones, so " ,deflate" adds only
        // "deflate". The name keeps the case of the first add.
        h.addValue("CONTENT-ENCODING", " ,deflate");

        assertEquals("amz-1.0, gzip", h.getValue("content-encoding"));
        assertEquals(Arrays.asList("amz-1.0, gzip", " ,deflate"), list(h.getValues("Content-encoding")));
        assertEquals(Arrays.asList("amz-1.0", "gzip", "deflate"), list(h.getSeparatedValues("content-ENCODING")));
        assertEquals(Arrays.asList("Content-Encoding"), list(h.getHeaderNames()));
        // An absent header gives null, not an empty list.
        assertNull(h.getSeparatedValues("Accept"));

        h.removeHeaderValues("content-encoding");
        assertNull(h.getValue("Content-Encoding"));
    }

    @Test
    public void remappedHeadersStoreFilteredNamesUnderThePrefix() {
        BasicHttpHeaders delegate = new BasicHttpHeaders();
        Set<CharSequence> filter = new CharSequenceHashSet(CharSequenceHashFunctor.CASE_INSENSITIVE);
        filter.add("Host");
        HttpHeaders h = new RemappedHttpHeaders(filter, delegate);

        // The raw Host placed directly in the delegate is hidden by the view. Reads of Host go to
        // the value stored under X-AMZN-REMAPPED-HOST, while Accept, not in the filter, is stored
        // under its own name.
        delegate.addValue("Host", "raw");
        h.addValue("host", "mapped");
        h.addValue("Accept", "text/html");

        assertEquals("mapped", h.getValue("HOST"));
        assertEquals("mapped", delegate.getValue("X-AMZN-REMAPPED-HOST"));
        assertEquals("text/html", h.getValue("accept"));
        // Names appear as they were added through the view, and the delegate's raw Host is not
        // listed.
        assertEquals(Arrays.asList("host", "Accept"), list(h.getHeaderNames()));
    }
}

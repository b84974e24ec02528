/*
 * Maps content-coding names from HTTP headers to a fixed set of codings, each holding its accepted
 * names in a case-insensitive set. select(Encoding) returns the first constant, in declaration
 * order, whose set contains the encoding's name, and select(List) first lets
 * CompressionSelectionHelper pick the preferred encoding and then maps it. Engines come from two
 * default factories created once in the static initializer; each factory is handed the constant
 * itself so it can switch on it.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.util.CharSequenceComparator;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Enum containing all the known content codings
public enum ContentCoding {
    /**
     * The set's comparator decides iteration order, and so which alias friendlyName returns and
     * CompressionHelper writes as the Content-Encoding value.
     */
    GZIP(new TreeSet<CharSequence>(CharSequenceComparator.CASE_INSENSITIVE_ORDER) {{add("gzip"); add("x-gzip");}}),
    COMPRESS(new TreeSet<CharSequence>(CharSequenceComparator.CASE_INSENSITIVE_ORDER) {{add("compress"); add("x-compress");}}),
    /**
     * IDENTITY and ANY are matched like the others, but CompressionHelper applies no coding for
     * either.
     */
    IDENTITY(new TreeSet<CharSequence>(CharSequenceComparator.CASE_INSENSITIVE_ORDER) {{add("identity");}}),
    DEFLATE(new TreeSet<CharSequence>(CharSequenceComparator.CASE_INSENSITIVE_ORDER) {{add("deflate");}}),

    // a wildcard
    ANY(new TreeSet<CharSequence>(CharSequenceComparator.CASE_INSENSITIVE_ORDER) {{add("*");}});

    /**
     * ids must hold at least one name, since friendlyName reads the first element without
     * checking.
     */
    private ContentCoding(Set<CharSequence> ids) {
        this.ids = ids;
    }

    private final Set<CharSequence> ids;

    private final static Logger log = LogManager.getLogger(ContentCoding.class);
    private final static CompressionEngineFactory compressionEngineFactory;
    private final static DecompressionEngineFactory decompressionEngineFactory;

    static {
        compressionEngineFactory = new DefaultCompressionEngineFactory();
        decompressionEngineFactory = new DefaultDecompressionEngineFactory();
    }

    public String friendlyName() {
        return ids.iterator().next().toString();
    }

    public boolean match(Encoding e) {
        if (e == null) {
            return false;
        }
        // contains uses the set's case-insensitive comparator, so "GZIP" or "X-Gzip" both match
        // GZIP; the name arrives already trimmed and stripped of any ";q=" part by Encoding.
        if (ids.contains(e.getName())) {
            return true;
        }
        return false;
    }

    /**
     * The factory may return null for a coding it cannot handle, so callers check the result.
     */
    public CompressionEngine getCompressionEngine(OutputStream o) {
        return compressionEngineFactory.newCompressionEngine(this, o);
    }

    /**
     * For COMPRESS the default factory returns null, and CompressionHelper then leaves the payload
     * as it is.
     */
    public DecompressionEngine getDecompressionEngine(InputStream i) {
        return decompressionEngineFactory.newDecompressionEngine(this, i);
    }

    /**
     * Returns true if the passed in Encoding object matches one of the
     * supported content schemes
     */
    public static boolean isSupported(Encoding e) {
        // The alias sets do not overlap, so at most one constant can match a given name.
        for (ContentCoding s : ContentCoding.values()) {
            if (s.match(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the ContentCoding object that matches the passed
     * in Encoding object, or null if none matches
     */
    public static ContentCoding select(Encoding e) {
        for (ContentCoding s : ContentCoding.values()) {
            if (s.match(e)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns the ContentCoding object that matches the preferred object
     * from an Encoding list.
     */
    public static ContentCoding select(List<Encoding> encodings) {
        // selectEncoding sorts the caller's list in place and returns null for an empty list, a
        // winner with quality 0, or a "*" winner, so ANY never comes back from this method.
        Encoding e = CompressionSelectionHelper.selectEncoding(encodings);
        if (e == null) {
            return null;
        }
        // A preferred name that no set holds, such as "br", also yields null here.
        return select(e);
    }
}

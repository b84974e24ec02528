/*
 * Picks, for a content coding, an engine that writes encoded bytes into the given stream: gzip and
 * deflate wrap JDK compressing streams, identity and "*" share one NullCompressionEngine, and
 * compress or any other coding yields null.
 */
package com.amazon.coral.service.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class DefaultCompressionEngineFactory implements CompressionEngineFactory {

    /**
     * This one instance is returned for every identity or "*" call, whatever output stream is
     * passed.
     */
    private static NullCompressionEngine NULL_COMPRESSION_ENGINE = new NullCompressionEngine();

    @Override
    public CompressionEngine newCompressionEngine(ContentCoding c, OutputStream o) {
        try {
            // A null coding makes the switch throw NullPointerException.
            switch(c) {
                case GZIP:
                    // The GZIPOutputStream constructor writes the gzip header to o and may throw
                    // IOException, which is rethrown unchecked.
                    return new DefaultCompressionEngine(new GZIPOutputStream(o));
                case DEFLATE:
                    // A DeflaterOutputStream with its default Deflater writes zlib-wrapped deflate
                    // data.
                    return new DefaultCompressionEngine(new DeflaterOutputStream(o));
                case COMPRESS:
                    // the 'compress' encoding isn't supported
                    return null;
                case IDENTITY:
                    return NULL_COMPRESSION_ENGINE;
                case ANY:
                    return NULL_COMPRESSION_ENGINE;
                default:
                    return null;
                }
        } catch(final IOException e) {
            throw new CompressionSelectionException("Unable to select an appropriate compression engine", e);
        }
    }
}

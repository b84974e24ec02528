/*
 * Builds the decompression engine for a content coding: GZIP and DEFLATE wrap the input in the
 * matching java.util.zip stream, IDENTITY and ANY share one NullDecompressionEngine instance, and
 * any other coding gets null.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.service.MalformedHttpRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class DefaultDecompressionEngineFactory implements DecompressionEngineFactory {
    private static final DecompressionEngine NULL_DECOMPRESSION_ENGINE = new NullDecompressionEngine();

    @Override
    public DecompressionEngine newDecompressionEngine(ContentCoding c, InputStream i) {
        try {
            switch(c) {
                case GZIP:
                    // The GZIPInputStream constructor reads the gzip header at once, so a body
                    // that is not gzip fails here with an IOException, which becomes
                    // MalformedHttpRequestException below.
                    return new DefaultDecompressionEngine(new GZIPInputStream(i));
                case DEFLATE:
                    // InflaterInputStream with its default Inflater expects zlib-wrapped deflate
                    // data.
                    return new DefaultDecompressionEngine(new InflaterInputStream(i));
                // A null engine makes CompressionHelper.decompress return the input bytes
                // unchanged.
                case COMPRESS:
                    // 'compress' isn't supported, therefore, the de-compression won't be applied.
                    return null;
                case IDENTITY:
                    return NULL_DECOMPRESSION_ENGINE;
                case ANY:
                    return NULL_DECOMPRESSION_ENGINE;
                default:
                    return null;
            }
        } catch (final IOException e) {
            throw new MalformedHttpRequestException("Could not decompress", e);
        }
    }
}

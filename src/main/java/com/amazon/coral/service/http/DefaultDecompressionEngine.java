/*
 * Passes each read, available and close call straight to the wrapped inflater stream, which does
 * all of the decompression.
 */
package com.amazon.coral.service.http;

import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * Reads decompressed bytes from a gzip or deflate stream.
 */
public class DefaultDecompressionEngine implements DecompressionEngine {
    private final InflaterInputStream iis;

    public DefaultDecompressionEngine(final InflaterInputStream iis) {
        this.iis = iis;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Follows the InputStream contract: it may return fewer than len bytes, and returns -1
        // once the stream is exhausted.
        return iis.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return iis.available();
    }

    @Override
    public void close() throws IOException {
        iis.close();
    }
}

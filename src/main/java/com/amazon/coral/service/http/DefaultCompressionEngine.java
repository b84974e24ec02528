/*
 * Adapts a java.util.zip DeflaterOutputStream to the CompressionEngine calls, forwarding each
 * write, finish and close unchanged.
 */
package com.amazon.coral.service.http;

import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class DefaultCompressionEngine extends AbstractCompressionEngine {
    private final DeflaterOutputStream dos;

    /**
     * A null stream is rejected here, so the forwarding methods need no check.
     */
    public DefaultCompressionEngine(final DeflaterOutputStream dos) {
        if(dos==null) {
            throw new IllegalArgumentException();
        }
        this.dos = dos;
    }

    @Override
    public void close() throws IOException{
        dos.close();
    }

    @Override
    public void finish() throws IOException {
        // finish writes the remaining compressed data without closing the target, so
        // CompressionHelper can read its ByteArrayOutputStream before close.
        dos.finish();
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        dos.write(bytes);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        dos.write(bytes, off, len);
    }
}

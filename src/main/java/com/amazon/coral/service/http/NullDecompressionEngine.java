package com.amazon.coral.service.http;

/**
 * A stateless engine for the identity coding: it has no data and is always at its end.
 */
public class NullDecompressionEngine implements DecompressionEngine {

    @Override
    public int read(byte[] b, int off, int len) {
        return -1;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public void close() {
    }
}

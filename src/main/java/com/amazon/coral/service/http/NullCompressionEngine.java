package com.amazon.coral.service.http;

/**
 * A stateless engine for the identity coding: it holds no stream, so written bytes are discarded.
 */
public class NullCompressionEngine extends AbstractCompressionEngine {

    @Override
    public void write(byte[] uncompressedBytes, int off, int len) {
    }

    @Override
    public void finish() {
    }

    @Override
    public void close() {
    }
}

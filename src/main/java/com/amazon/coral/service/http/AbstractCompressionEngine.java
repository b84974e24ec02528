package com.amazon.coral.service.http;

import java.io.IOException;

/**
 * Base for compression engines: writing a whole array writes all of its bytes.
 */
public abstract class AbstractCompressionEngine implements CompressionEngine {

    @Override
    public void write(byte[] uncompressedBytes) throws IOException {
        write(uncompressedBytes, 0, uncompressedBytes.length);
    }
}

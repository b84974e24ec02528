package com.amazon.coral.service.http;

import java.io.IOException;

/**
 * Used to decompress bytes of the payloadBytes
 */
public interface DecompressionEngine {
    /**
     * Returns a negative count at end of data; CompressionHelper's read loop stops only on that.
     */
    public int read(byte[] b, int off, int len) throws IOException;

    public int available() throws IOException;

    public void close() throws IOException;
}

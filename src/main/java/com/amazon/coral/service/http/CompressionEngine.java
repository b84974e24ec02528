/*
 * Accepts uncompressed bytes through write calls; CompressionEngineFactory builds each engine for
 * one content coding and the output stream receiving compressed bytes.
 */
package com.amazon.coral.service.http;

import java.io.IOException;

public
interface CompressionEngine {

    public
    void write(byte[] uncompressedBytes) throws IOException;


    public
    void write(byte[] uncompressedBytes, int off, int len) throws IOException;


    public
    void finish() throws IOException;


    public
    void close() throws IOException;
}

package com.amazon.coral.service.http;

import java.io.OutputStream;

/**
 * A factory for creating new compression engine instances
 */
public
interface CompressionEngineFactory {

    /**
     * Returns a new compression engine instance. The parameters determine the type of the created compression engine.
     *
     * @param contentCoding the content coding.
     * @param os the output stream where the compressed bytes will be written into.
     *
     * @return a new instance of the compression engine.
     */
    public
    CompressionEngine newCompressionEngine(ContentCoding contentCoding, OutputStream os);
}

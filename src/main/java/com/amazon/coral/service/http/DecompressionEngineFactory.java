/*
 * Creates an engine that reads coding c's data from stream i.
 */
package com.amazon.coral.service.http;

import java.io.InputStream;

public interface DecompressionEngineFactory {
    public DecompressionEngine newDecompressionEngine(ContentCoding c, InputStream i);
}

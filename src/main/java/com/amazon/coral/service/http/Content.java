package com.amazon.coral.service.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static content obtained from a ContentFactory.
 * @see ContentFactory
 */
public interface Content {

    /**
     * @return the path
     */
    String getPath();

    /**
     * @return the MIME type
     */
    String getMimeType();

    /**
     * @return the InputStream
     */
    InputStream getInputStream()
        throws IOException;
}

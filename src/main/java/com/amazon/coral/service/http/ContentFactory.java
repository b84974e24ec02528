package com.amazon.coral.service.http;

import java.io.IOException;

/**
 * FileSystemContentFactory returns null when the path names no regular file.
 */
public interface ContentFactory {

    /**
     * Constructs a new Content instance for a given request path.
     * @param path the request path
     * @throws IOException
     */
    Content newContent(CharSequence path)
        throws IOException;
}

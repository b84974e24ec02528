package com.amazon.coral.service.http;

import java.net.FileNameMap;
import java.net.URLConnection;

/**
 * Maps a file extension to a MIME type, using the Java runtime's table.
 */
public class MimeType {

    private static final String DEFAULT_TYPE = "application/octet-stream";

    private final FileNameMap map = URLConnection.getFileNameMap();

    /**
     * @param extension the extension without its dot; may be empty
     * @return the MIME type, or {@code application/octet-stream} for an unknown extension
     */
    public String getMimeType(CharSequence extension) {
        String type = map.getContentTypeFor("file." + extension);
        return type == null ? DEFAULT_TYPE : type;
    }
}

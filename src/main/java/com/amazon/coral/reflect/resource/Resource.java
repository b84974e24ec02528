/*
 * Holds a URL and opens a new stream on it for each openStream call; the caller closes each
 * stream.
 */
package com.amazon.coral.reflect.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A resource found at a URL.
 */
public class Resource {

    private final URL url;

    public Resource(final URL url) {
        this.url = url;
    }

    public InputStream openStream() throws IOException {
        return url.openStream();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}

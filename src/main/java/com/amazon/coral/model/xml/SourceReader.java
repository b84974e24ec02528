package com.amazon.coral.model.xml;

import java.io.FilterReader;
import java.io.Reader;

/**
 * A reader that carries the name of its source, which starts the source position of every
 * element read from it.
 */
public class SourceReader extends FilterReader {

    private final String source;

    public SourceReader(final String source, final Reader in) {
        super(in);
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}

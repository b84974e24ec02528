package com.amazon.coral.org.json;

import java.io.StringWriter;

import org.json.JSONWriter;

/**
 * A JSONStringer is optimized for serializing a single object. For clients
 * serializing multiple JSON objects, consider using a {@link JSONWriter} and
 * specifying the stream manually.
 */
public class JSONStringer extends JSONWriter {
    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * Return the entire text of the JSON document.
     */
    @Override
    public String toString() {
        // Returns the buffered text only when mode is 'd'; in any other mode the result is null,
        // so callers must handle null.
        return mode == 'd' ? writer.toString() : null;
    }
}

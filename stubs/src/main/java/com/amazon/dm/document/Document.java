// Stand-in for com.amazon.dm.document.Document, which no registry serves: an ordering document
// reduced to an ordered set of named values. Only what this project calls.
package com.amazon.dm.document;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A document: named values (strings, numbers, booleans, byte arrays, maps and lists of these).
 */
public class Document {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    /**
     * @return the document's values, live
     */
    public Map<String, Object> getFields() {
        return fields;
    }
}

// Stand-in for com.amazon.dm.adapter.DocumentFactoryAdapter, which no registry serves: turns a
// document of one class into a map and back. Only the members this project calls.
package com.amazon.dm.adapter;

import com.amazon.dm.document.Document;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Document to map and back, for one document class.
 */
public class DocumentFactoryAdapter {
    private final Class<? extends Document> documentClass;

    public DocumentFactoryAdapter(Class<? extends Document> documentClass) {
        this.documentClass = documentClass;
    }

    /**
     * @return a new document of this adapter's class holding the map's values
     */
    public Object resurrect(Map<String, Object> map) {
        Document document;
        try {
            document = documentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + documentClass.getName(), e);
        }
        document.getFields().putAll(map);
        return document;
    }

    /**
     * @return a copy of the document's values
     */
    public Map<String, Object> serialize(Object document) {
        return new LinkedHashMap<>(documentClass.cast(document).getFields());
    }
}

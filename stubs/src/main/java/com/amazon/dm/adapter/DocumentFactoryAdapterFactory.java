// Stand-in for com.amazon.dm.adapter.DocumentFactoryAdapterFactory, which no registry serves:
// finds the adapter for a document class. Only the members this project calls.
package com.amazon.dm.adapter;

import com.amazon.dm.document.Document;

/**
 * Adapters for the document classes: {@link Document} and its subclasses.
 */
public class DocumentFactoryAdapterFactory {

    public boolean isClassSupported(Class<?> clazz) {
        return Document.class.isAssignableFrom(clazz);
    }

    /**
     * @throws IllegalArgumentException if the class is not a document class
     */
    public DocumentFactoryAdapter getFromClass(Class<?> clazz) {
        if (!isClassSupported(clazz))
            throw new IllegalArgumentException("Not a document class: " + clazz.getName());
        return new DocumentFactoryAdapter(clazz.asSubclass(Document.class));
    }

    public DocumentFactoryAdapter getFromDocument(Object document) {
        return getFromClass(document.getClass());
    }
}

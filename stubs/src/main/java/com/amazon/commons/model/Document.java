// Stand-in for com.amazon.commons.model.Document, which no registry serves: the legacy document
// type, the same body as the com.amazon.dm.document.Document stand-in it extends.
package com.amazon.commons.model;

/**
 * A legacy document.
 */
public class Document extends com.amazon.dm.document.Document {
}

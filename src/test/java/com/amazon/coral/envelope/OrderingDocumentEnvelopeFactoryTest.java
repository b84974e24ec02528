/*
 * Round-trips a Document through an envelope from the factory built with the Ion converter. It
 * also checks that an envelope from the default factory rejects a class it has no document adapter
 * for.
 */
package com.amazon.coral.envelope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.amazon.dm.document.Document;

import org.junit.Test;

public class OrderingDocumentEnvelopeFactoryTest {

    @Test
    public void envelopeCarriesADocument() {
        Envelope envelope = OrderingDocumentEnvelopeFactory.createFactoryWithConverter("Ion").newEnvelope();
        Document document = new Document();
        document.getFields().put("title", "A book");
        envelope.set(Document.class, document);
        Document back = envelope.get(Document.class);
        // get returns a distinct Document with equal fields, so the envelope does not hand back
        // the object it was given.
        assertNotSame(document, back);
        assertEquals(document.getFields(), back.getFields());
    }

    @Test(expected = IllegalArgumentException.class)
    public void classWithoutDocumentAdapterIsRefused() {
        new OrderingDocumentEnvelopeFactory().newEnvelope().set(String.class, "A book");
    }
}

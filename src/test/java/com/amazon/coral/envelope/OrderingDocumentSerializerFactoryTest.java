/*
 * Builds serializers from OrderingDocumentSerializerFactory, with the converter named by a
 * descriptor parameter. It checks that a document with a nested map survives serialize then
 * deserialize under each of four converter keys. An unknown key is refused both by the Config
 * setter and when a serializer is made, and a translation to ByteBuffer is refused.
 */
package com.amazon.coral.envelope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.amazon.commons.model.Document;
import com.amazon.coral.io.BufferBuilder;
import com.amazon.coral.serialize.Descriptor;
import com.amazon.coral.serialize.Serializer;

import java.nio.ByteBuffer;
import java.util.Map;

import org.junit.Test;

public class OrderingDocumentSerializerFactoryTest {
    private final OrderingDocumentSerializerFactory factory = new OrderingDocumentSerializerFactory();

    /**
     * The descriptor carries the factory's own serializer name, and its CONVERTER_KEY parameter
     * selects the converter.
     */
    private Serializer serializer(String converter) {
        Descriptor descriptor = new Descriptor();
        descriptor.setName(factory.getSerializerName());
        descriptor.setParameters(Map.of(OrderingDocumentSerializerFactory.CONVERTER_KEY, converter));
        return factory.newSerializer(descriptor);
    }

    @Test
    public void documentRoundTripsThroughEachConverter() {
        Document document = new Document();
        document.getFields().put("title", "A book");
        document.getFields().put("lines", Map.of("count", 2));
        // The key doubles as the assertion message, so a failure names the converter that broke
        // the round trip.
        for (String key : new String[] {"Default", "TibcoBacked", "DMSDKTibcoBackedMap", "Ion"}) {
            Serializer serializer = serializer(key);
            BufferBuilder bytes = new BufferBuilder();
            serializer.serialize(new OrderingDocumentSerializerFactory.OrderingDocumentTranslation(), document, bytes);
            Object back = serializer.deserialize(new OrderingDocumentSerializerFactory.OrderingDocumentTranslation(), bytes.toBuffer());
            // Only the field maps are compared, since the deserialized object is a new Document.
            assertEquals(key, document.getFields(), ((Document) back).getFields());
        }
    }

    @Test
    public void unknownConverterKeyIsRefused() {
        try {
            new OrderingDocumentSerializerFactory.Config().setConverter("Xml");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            serializer("Xml");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void byteBufferTranslationIsRefused() {
        // Translation needs no import, so it is resolved in this package.
        serializer("Default").serialize(new Translation(ByteBuffer.class), new Document(), new BufferBuilder());
    }
}

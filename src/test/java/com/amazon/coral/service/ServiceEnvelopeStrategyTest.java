/*
 * Checks ServiceEnvelopeStrategy.transmute. A bean value becomes a BeanValue holding an Envelope
 * with the bean inside, and a value that already holds an envelope is returned unchanged. Any
 * other value is turned into bytes by getBytes, wrapped in a WireEnvelope and passed to the
 * incoming envelope factory. The factory stub records each WireEnvelope it receives. getBytes is
 * overridden to take the raw bytes of a ByteValue, so no real serializer takes part.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.amazon.coral.envelope.Envelope;
import com.amazon.coral.envelope.EnvelopeImpl;
import com.amazon.coral.envelope.OrderingDocumentEnvelopeFactory;
import com.amazon.coral.envelope.WireEnvelope;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.basic.BasicStructureModel;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;
import com.amazon.dm.document.Document;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ServiceEnvelopeStrategyTest {
    private final List<WireEnvelope> received = new ArrayList<>();
    private final BasicStructureModel model = new BasicStructureModel();
    /**
     * newEnvelope() supplies an ordering-document envelope for wrapping beans.
     * newEnvelope(WireEnvelope) records its argument so the test can inspect it.
     */
    private final ServiceEnvelopeStrategy strategy = new ServiceEnvelopeStrategy(new IncomingEnvelopeFactory() {
        @Override
        public Envelope newEnvelope() {
            return new OrderingDocumentEnvelopeFactory().newEnvelope();
        }

        @Override
        public Envelope newEnvelope(WireEnvelope e) {
            received.add(e);
            return new EnvelopeImpl(e);
        }
    }) {
        @Override
        protected byte[] getBytes(ServiceModel service, OperationModel operation, Model m, Value value) {
            return ((ByteValue) value).getBytes();
        }
    };

    @Test
    public void beanBecomesAnEnvelope() {
        Document document = new Document();
        document.getFields().put("title", "A book");
        // The first three arguments are null, and both paths tested here complete with them null.
        BeanValue value = strategy.transmute(null, null, null, model, new BeanValue(document));
        assertEquals(document.getFields(), ((Envelope) value.getObject()).get(Document.class).getFields());
        // The same instance comes back, so a value that already holds an envelope is not wrapped a
        // second time.
        assertSame(value, strategy.transmute(null, null, null, model, value));
    }

    @Test
    public void otherValueBecomesAWireEnvelope() {
        // The wire id is built from namespace and name: "com.example#" plus "Order" gives
        // "com.example#Order".
        model.setId(new Model.Id("Order", "com.example#"));
        byte[] bytes = {1, 2, 3};
        BeanValue value = strategy.transmute(null, null, null, model, new ByteValue(bytes));
        WireEnvelope wire = received.get(0);
        assertEquals(ByteBuffer.wrap(bytes), wire.getPayload());
        assertEquals("com.example#Order", wire.getId());
        assertEquals(EnvelopeImpl.class, value.getObject().getClass());
    }
}

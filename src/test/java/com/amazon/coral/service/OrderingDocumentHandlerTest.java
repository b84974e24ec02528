/*
 * Checks OrderingDocumentHandler placed in a chain ahead of a service that echoes its request. On
 * the way in, each order-document wrapper in the request datagram must reach the service as a
 * WireEnvelope that carries the serialized document. On the way back, the echoed envelope must
 * turn into a wrapper again. Both Tibco messages and Codigo map datagrams are covered, with one
 * wrapper holding a document and one without. The run helper hands the service's view of the
 * request to a consumer, so each test can check both the inbound form and the reply.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import amazon.platform.clienttoolkit.util.IonConverter;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.codigo.datagram.CodigoDatagramValue;
import com.amazon.coral.value.tibco.TibcoDatagramHelper;
import com.amazon.coral.value.tibco.TibcoValue;
import com.tibco.tibrv.TibrvMsg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;

public class OrderingDocumentHandlerTest {
    /**
     * Class name of the document wrapper, set as *className* on the inputs and expected again on
     * the reply.
     */
    private static final String WRAPPER = "OrderDocumentCodigo.DocumentWrapper";
    private final TibcoDatagramHelper helper = new TibcoDatagramHelper();

    /**
     * Runs the request through the handler and a service that shows its request to {@code service}
     * and answers with that same request value.
     */
    private Job run(final Value request, final Consumer<Value> service) throws Exception {
        // Metrics are a no-op here. The echo handler sees the request only after
        // OrderingDocumentHandler has rewritten it, and it replies with that same value so the
        // handler must convert the envelopes back.
        Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        job.getRequest().setValue(request);
        Handler echo = new AbstractHandler() {
            @Override
            public void before(Job j) {
                service.accept(j.getRequest().getValue());
                j.getReply().setValue(j.getRequest().getValue());
            }
        };
        // get() waits for the whole chain to finish, and the null-failure check makes sure neither
        // the inbound nor the reply conversion threw.
        new ChainOrchestrator(Arrays.asList(new OrderingDocumentHandler(), echo)).enqueue(job).get();
        assertNull(job.getFailure());
        return job;
    }

    private TibrvMsg tibcoWrapper(TibrvMsg document) {
        TibrvMsg wrapper = helper.newInstance(null);
        helper.putValue(wrapper, "*className*", WRAPPER);
        // With no document the field is left out entirely, which gives the empty-payload case.
        if (document != null)
            helper.putValue(wrapper, "document", document);
        return wrapper;
    }

    private Object get(Object msg, String name) {
        // Lets the same field navigation work on both a Map datagram and a TibrvMsg, so the Tibco
        // and Codigo tests can share their assertions.
        return msg instanceof Map ? ((Map<?, ?>) msg).get(name) : helper.getAsObject((TibrvMsg) msg, name, 0);
    }

    @Test
    public void tibcoDocumentTravelsAsWireEnvelope() throws Exception {
        TibrvMsg document = helper.newInstance(null);
        helper.putValue(document, "title", "A book");
        // The document's serialized bytes are taken before the run. The envelope payload must
        // equal them byte for byte, and the document in the reply must serialize back to the same
        // bytes.
        byte[] documentBytes = helper.getBytes(document);
        TibrvMsg msg = helper.newInstance(null);
        helper.putValue(msg, "order", tibcoWrapper(document));
        helper.putValue(msg, "none", tibcoWrapper(null));
        Map<String, Object> seen = new HashMap<>();

        Job job = run(new TibcoValue(msg), v -> {
            seen.put("order", get(((TibcoValue) v).getDatagram(), "order"));
            seen.put("none", get(((TibcoValue) v).getDatagram(), "none"));
        });

        Object envelope = seen.get("order");
        assertEquals("coral.envelope.WireEnvelope", get(envelope, "*className*"));
        assertEquals("orderDocumentVersion0", get(get(envelope, "serializer"), "name"));
        // Tibco datagrams name the Default converter, while the Codigo test below expects Ion for
        // the same serializer name.
        assertEquals("Default", get(get(get(envelope, "serializer"), "parameters"), "DatagramConverter"));
        assertArrayEquals(documentBytes, (byte[]) get(envelope, "payload"));
        // A wrapper with no document still becomes an envelope, with a zero-length payload. In the
        // reply it comes back as a wrapper with no document field.
        assertEquals(0, ((byte[]) get(seen.get("none"), "payload")).length);
        TibrvMsg reply = ((TibcoValue) job.getReply().getValue()).getDatagram();
        assertEquals(WRAPPER, get(get(reply, "order"), "*className*"));
        assertArrayEquals(documentBytes, helper.getBytes((TibrvMsg) get(get(reply, "order"), "document")));
        assertEquals(WRAPPER, get(get(reply, "none"), "*className*"));
        assertNull(get(get(reply, "none"), "document"));
    }

    @Test
    public void codigoDocumentTravelsAsIonWireEnvelope() throws Exception {
        Map<String, Object> document = new HashMap<>();
        document.put("title", "A book");
        Map<String, Object> wrapper = new HashMap<>();
        wrapper.put("*className*", WRAPPER);
        wrapper.put("document", document);
        Map<String, Object> items = new HashMap<>();
        items.put("order", wrapper);
        items.put("none", new HashMap<>(Map.of("*className*", WRAPPER)));
        Map<String, Object> datagram = new HashMap<>(Map.of("items", items));
        Map<String, Object> seen = new HashMap<>();

        // The service records the items map as it saw it during the call, before the reply is
        // converted back.
        Job job = run(new CodigoDatagramValue(datagram), v -> seen.putAll(
                (Map<String, Object>) get(((CodigoDatagramValue) v).getDatagram(), "items")));

        Object envelope = seen.get("order");
        assertEquals("coral.envelope.WireEnvelope", get(envelope, "*className*"));
        assertEquals("orderDocumentVersion0", get(get(envelope, "serializer"), "name"));
        assertEquals("Ion", get(get(get(envelope, "serializer"), "parameters"), "DatagramConverter"));
        // The Codigo payload is Ion, so decoding it with IonConverter must give a map equal to the
        // original document.
        assertEquals(document, new IonConverter().deserialize((byte[]) get(envelope, "payload")));
        assertEquals(0, ((byte[]) get(seen.get("none"), "payload")).length);
        Object replyItems = get(((CodigoDatagramValue) job.getReply().getValue()).getDatagram(), "items");
        assertEquals(WRAPPER, get(get(replyItems, "order"), "*className*"));
        assertEquals(document, get(get(replyItems, "order"), "document"));
        assertEquals(WRAPPER, get(get(replyItems, "none"), "*className*"));
        assertNull(get(get(replyItems, "none"), "document"));
    }
}

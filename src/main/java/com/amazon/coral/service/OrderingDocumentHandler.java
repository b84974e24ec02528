package com.amazon.coral.service;

import com.amazon.coral.envelope.OrderingDocumentSerializerFactory;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.codigo.datagram.CodigoDatagramValue;
import com.amazon.coral.value.tibco.TibcoValue;
import com.tibco.tibrv.TibrvMsg;

import java.util.Map;
import java.util.Set;

import javax.measure.unit.SI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handler for Ordering Document (ODM) format.
 * Rewrites the documents of Tibco and Codigo datagram requests and replies.
 */
public class OrderingDocumentHandler implements Handler {

    private static final Log log = LogFactory.getLog(OrderingDocumentHandler.class);

    /**
     * DatagramConverter to use with serialization.
     * This globally-controls the format of documents in an Envelope.
     */
    private final String datagramConverterKey;

    /**
     * Creates a handler for the OrderingDocument Service.
     * Uses the default DatagramConverter.
     */
    public OrderingDocumentHandler() {
        this(new OrderingDocumentSerializerFactory.Config());
    }

    /**
     * Creates a handler for the OrderingDocument Service.
     * Uses the provided configuration for Ordering; its encoding is ignored.
     *
     * @param config - the ODM configuration.
     */
    public OrderingDocumentHandler(OrderingDocumentSerializerFactory.Config config) {
        // Only the converter key is kept; the encoding is logged and dropped.
        this.datagramConverterKey = config.getConverter();
        if (null != config.getEncoding())
            log.info("OrderingDocumentHandler ignores the Config encoding: " + config.getEncoding());
    }

    /**
     * Creates a handler for the OrderingDocument Service.
     * Uses the TibcoBackedMap DatagramConverter
     * if and only if {@code useTibcoBackedMapDatagramConverter} is set to true.
     *
     * @param useTibcoBackedMapDatagramConverter - true iff the TibcoBackedMap converter is chosen
     * @deprecated Use {@link OrderingDocumentHandler#OrderingDocumentHandler(OrderingDocumentSerializerFactory.Config)}
     */
    @Deprecated
    public OrderingDocumentHandler(boolean useTibcoBackedMapDatagramConverter) {
        this(OrderingDocumentSerializerFactory.Config.makeOldSchool(useTibcoBackedMapDatagramConverter, null));
    }

    /**
     * Creates a handler for the OrderingDocument Service with the default configuration.
     *
     * @param outboundDocumentKeys - not used. Kept for backwards compatibility.
     * @deprecated Use {@link OrderingDocumentHandler#OrderingDocumentHandler()}
     */
    @Deprecated
    public OrderingDocumentHandler(Set<String> outboundDocumentKeys) {
        // The key set is ignored, so this behaves like the no-argument constructor.
        this();
    }


    /**
     * Converts the documents of an outbound Tibco Datagram to their Codigo form.
     * @param msg
     * @param converterType
     */
    void toCodigo(TibrvMsg msg, String converterType) {
        // The configured converter key is passed on only along this Tibco path.
        OrderingDocumentHelper.toCodigo(msg, converterType);
    }

    /**
     * Converts the documents of an inbound Tibco Datagram back from their Codigo form.
     * @param msg
     */
    void fromCodigo(final TibrvMsg msg) {
        OrderingDocumentHelper.fromCodigo(msg);
    }

    /**
     * Converts the documents of an outbound Codigo Datagram to ODM envelopes.
     *
     * @see OrderingDocumentDatagramHelper
     * @param datagram message to be converted
     */
    void toCodigoDatagram(Map<String, Object> datagram) {
        // The Codigo datagram path takes no converter key; envelopes it builds always carry Ion.
        OrderingDocumentDatagramHelper.toCodigo(datagram);
    }

    /**
     * Converts the ODM envelopes of an inbound Codigo Datagram back to documents.
     *
     * @see OrderingDocumentDatagramHelper
     * @param msg message to be converted
     */
    void fromCodigoDatagram(final Map<String, Object> msg) {
        OrderingDocumentDatagramHelper.fromCodigo(msg);
    }

    /**
     * Adapt the request to the correct document format.
     *
     * @param job - a Job containing the syntactic data being sent to the service.
     * @see Handler#before(Job)
     */
    @Override
    public void before(Job job) {
        long st = System.nanoTime();
        Request request = job.getRequest();
        // Values of any other type pass through unchanged, but the elapsed time is still recorded.
        if (request.getValue() instanceof TibcoValue) {
            toCodigo(getDatagram(request.getValue()), datagramConverterKey);
            if (log.isDebugEnabled()) {
                // The datagram is fetched again after the rewrite, so the log shows the adapted
                // form.
                log.debug("Adapted datagram: " + getDatagram(request.getValue()));
            }
        }
        else if (request.getValue() instanceof CodigoDatagramValue) {
            toCodigoDatagram(getCodigoDatagram(request.getValue()));
            if (log.isDebugEnabled()) {
                log.debug("Adapted datagram: " + getCodigoDatagram(request.getValue()));
            }
        }
        // Recorded in nanoseconds under RewriteRequest; after uses RewriteResponse.
        job.getMetrics().addTime("RewriteRequest", System.nanoTime() - st,
                SI.NANO(SI.SECOND));
    }

    /**
     * Adapt the response to the correct document format for the client.
     *
     * @param job - a Job containing the generated syntactic data sent to the client.
     *
     * @see Handler#after(Job)
     */
    @Override
    public void after(Job job) {
        long st = System.nanoTime();
        Reply reply = job.getReply();
        if (reply.getValue() instanceof TibcoValue) {
            // No converter key is passed on the reply side.
            fromCodigo(getDatagram(reply.getValue()));
        } else if (reply.getValue() instanceof CodigoDatagramValue) {
            fromCodigoDatagram(getCodigoDatagram(reply.getValue()));
        }
        job.getMetrics().addTime("RewriteResponse", System.nanoTime() - st,
                SI.NANO(SI.SECOND));
    }

    private TibrvMsg getDatagram(final Value value) {
        return ((TibcoValue) value).getDatagram();
    }

    private Map<String, Object> getCodigoDatagram(final Value value) {
        return ((CodigoDatagramValue) value).getDatagram();
    }

    /**
     * Create a handler that uses the given Converter.
     *  @param converter is the key of the converter to use
     *
     */
    public static OrderingDocumentHandler createHandlerWithConverter(String converter) {
        OrderingDocumentSerializerFactory.Config config = new OrderingDocumentSerializerFactory.Config();
        // An unknown key throws IllegalArgumentException when the handler is created, not when a
        // request is rewritten.
        config.setConverter(converter);
        return new OrderingDocumentHandler(config);
    }
}

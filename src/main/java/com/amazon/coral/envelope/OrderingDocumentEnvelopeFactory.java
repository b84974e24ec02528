package com.amazon.coral.envelope;

import com.amazon.coral.serialize.Descriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory which constructs {@code Envelope} instances
 * capable of handling the ODM format.
 * This class provides a user-facing alternative to the
 * {@link OrderingDocumentSerializerFactory} lower level
 * {@code ModelSerializerFactory} api. <br>
 *
 * Supports {@code set} and {@code get} only for classes supported by a
 * {@code DocumentFactoryAdapter}.
 * The set/get methods for other classes will result in {@code IllegalArgumentException}.<br>
 *
 *  Usage example:
 *
 * <pre>
 *   Job job = Job.createJob(Envelope.createEnvelope(OrderingDocumentEnvelopeFactory.createFactoryWithConverter("Ion")));
 *
 *     // Set an object Envelope payload
 *     job.getRequest().getEnvelope().set(Document.class, mydoc);
 *
 *     // Get our wrapped object Envelope payload
 *     Document mydoc = job.getReply().getEnvelope().get(Document.class);
 * </pre>
 */
public class OrderingDocumentEnvelopeFactory implements EnvelopeFactory {

    // DatagramConverter to use with serialization.
    // This globally-controls the format of documents in an Envelope.
    private final String datagramConverterKey;

    // Encoding to use with serialization
    private final String encoding;

    /**
     * Creates a EnvelopeFactory capable of constructing Envelopes
     * with ODM serializer capable of serializing/deserializing the ODM types.
     * Uses the default DatagramConverter.
     */
    public OrderingDocumentEnvelopeFactory() {
        // The default Config selects the Default converter and sets no encoding.
        this(new OrderingDocumentSerializerFactory.Config());
    }

    /**
     * Creates a EnvelopeFactory capable of constructing OrderingDocumentEnvelopes
     * with ODM serializer capable of serializing/deserializing the ODM types.
     * Uses the Datagram Converter and the Encoding of the given Config
     * with serialization.
     *
     * @param config the ODM configuration
     */
    public OrderingDocumentEnvelopeFactory(OrderingDocumentSerializerFactory.Config config) {
        // Both values are copied out of the Config here, so later changes to the Config do not
        // affect this factory.
        this.datagramConverterKey = config.getConverter();
        this.encoding = config.getEncoding();
    }

    /**
     * Creates a EnvelopeFactory capable of constructing OrderingDocumentEnvelopes
     * with ODM serializer capable of serializing/deserializing the ODM types.
     * Uses the {@code TibcoBacked} Serialization Datagram Converter if
     * {@code useTibcoBackedMapDatagramConverter} is set to true and the default one otherwise.
     *
     * @see OrderingDocumentEnvelopeFactory#OrderingDocumentEnvelopeFactory()
     * @param useTibcoBackedMapDatagramConverter true iff the TibcoBackedMap converter is chosen
     * @deprecated Use {@link OrderingDocumentEnvelopeFactory#OrderingDocumentEnvelopeFactory(OrderingDocumentSerializerFactory.Config)} instead
     */
    @Deprecated
    public OrderingDocumentEnvelopeFactory(boolean useTibcoBackedMapDatagramConverter) {
        // A null encoding means none is set, so newEnvelope leaves the encoding parameter out.
        this(useTibcoBackedMapDatagramConverter, null);
    }

    /**
     * Creates a EnvelopeFactory capable of constructing OrderingDocumentEnvelopes
     * with ODM serializer capable of serializing/deserializing the ODM types.
     * Uses the {@code TibcoBacked} Serialization Datagram Converter if
     * {@code useTibcoBackedMapDatagramConverter} is set to true and the default one otherwise.
     *
     * Allows you to set an explicit {@code SerializationEncoding} to use with serialization.
     *
     * @param useTibcoBackedMapDatagramConverter true iff the TibcoBackedMap converter is chosen
     * @param encoding the string encoding to use for serialization if set
     * @deprecated Use {@link OrderingDocumentEnvelopeFactory#OrderingDocumentEnvelopeFactory(OrderingDocumentSerializerFactory.Config)} instead
     */

    @Deprecated
    public OrderingDocumentEnvelopeFactory(boolean useTibcoBackedMapDatagramConverter, String encoding) {
        // false selects the Default converter, true the TibcoBacked one.
        this(OrderingDocumentSerializerFactory.Config.makeOldSchool(useTibcoBackedMapDatagramConverter, encoding));
    }

    /* (non-Javadoc)
    * @see com.amazon.coral.envelope.EnvelopeFactory#newEnvelope()
    */
    @Override
    public Envelope newEnvelope() {
        // Each call builds a fresh envelope and descriptor; nothing is shared between envelopes
        // from this factory.
        WireEnvelope we = new WireEnvelope();
        Descriptor d = new Descriptor();
        d.setName(OrderingDocumentSerializerFactory.NAME);
        Map<String, String> params = new HashMap<String, String>();
        // The converter key is always written, so the serializer factory never falls back to its
        // own default for envelopes built here.
        params.put(OrderingDocumentSerializerFactory.CONVERTER_KEY, this.datagramConverterKey);
        // The key is left out rather than mapped to null, so the serializer uses the converter
        // overloads that take no encoding.
        if (null != encoding)
            params.put(OrderingDocumentSerializerFactory.ENCODING_KEY, encoding);
        d.setParameters(params);
        we.setSerializer(d);

        return new EnvelopeImpl(we) {

            private static final long serialVersionUID = 1L;

            /* (non-Javadoc)
             * @see com.amazon.coral.envelope.EnvelopeImpl#set(java.lang.Class, java.lang.Object)
             */
            @Override
            public <T> void set(Class<T> clazz, T o) {
                // Unsupported classes fail with IllegalArgumentException before anything is stored
                // in the envelope.
                OrderingDocumentSerializerFactory.checkClass(clazz);
                super.set(clazz, o);
            }

            /* (non-Javadoc)
             * @see com.amazon.coral.envelope.EnvelopeImpl#get(java.lang.Class)
             */
            @Override
            public <T> T get(Class<T> clazz) {
                // The same check runs on read, so getting an unsupported class throws even when a
                // payload is present.
                OrderingDocumentSerializerFactory.checkClass(clazz);
                return super.get(clazz);
            }
        };
    }

    /**
     * Create a Factory that uses the given Converter to serialize documents.
     *  @param converter is the key of the converter to use
     *
     */
    public static OrderingDocumentEnvelopeFactory createFactoryWithConverter(String converter) {
        OrderingDocumentSerializerFactory.Config config = new OrderingDocumentSerializerFactory.Config();
        // An unknown converter key throws IllegalArgumentException here, when the factory is
        // created, rather than when a payload is serialized.
        config.setConverter(converter);
        return new OrderingDocumentEnvelopeFactory(config);
    }
}

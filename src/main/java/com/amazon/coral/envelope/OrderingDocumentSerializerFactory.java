package com.amazon.coral.envelope;

import amazon.platform.clienttoolkit.util.DatagramConverter;
import amazon.platform.clienttoolkit.util.IonConverter;

import com.amazon.commons.bsf.serialization.TibcoBackedMapDatagramConverter;
import com.amazon.coral.io.Buffer;
import com.amazon.coral.io.BufferBuilder;
import com.amazon.coral.io.Buffers;
import com.amazon.coral.model.JavaTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.serialize.Descriptor;
import com.amazon.coral.serialize.ModelSerializerFactory;
import com.amazon.coral.serialize.SerializationException;
import com.amazon.coral.serialize.Serializer;
import com.amazon.dm.adapter.DocumentFactoryAdapter;
import com.amazon.dm.adapter.DocumentFactoryAdapterFactory;
import com.amazon.dm.document.Document;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Coral ModelSerializerFactory capable of serializing/deserializing ODM types.
 * Make sure you use the provided factory {@link OrderingDocumentEnvelopeFactory}
 * so your payloads always have the ODM serializer in their envelope.
 * This will guarantee that the proper unmarshalling code will be provided.<br>
 *
 * The deserialize() and serialize() methods resolve strongly-typed ODM classes
 * which have a corresponding DocumentFactoryAdapter.
 *
 */
public class OrderingDocumentSerializerFactory extends ModelSerializerFactory {
    /**
     * The name of the only supported {@code Serializer}.
     */
    public static final String NAME = "orderDocumentVersion0";
    /**
     * The key to use with the serializer parameters to set which DatagramConverter is used with said serializer.
     */
    public static final String CONVERTER_KEY = "DatagramConverter";
    /**
     * The key to use with the serializer parameters to set the encoding used for Serialization with said serializer.
     */
    public static final String ENCODING_KEY = "SerializationEncoding";

    /**
     * The key to use with the DatagramConverter label to set the basic DatagramConverter to serialize an ODM document.
     *
     * @see com.amazon.commons.bsf.serialization.DatagramConverter
     */
    public static final String DEFAULT_CONVERTER_KEY = "Default";

    /**
     * The key to use with the DatagramConverter label to set the TibcoBackedMap DatagramConverter to serialize an ODM document.
     *
     * @see com.amazon.commons.bsf.serialization.TibcoBackedMapDatagramConverter
     */
    public static final String TIBCO_BACKED_MAP_CONVERTER_KEY = "TibcoBacked";

    /**
     * The key to use with the DatagramConverter label to set the DMSDK TibcoBackedMap DatagramConverter to serialize an ODM document.
     *
     * @see com.amazon.dm.bsf.serialization.TibcoBackedMapDatagramConverter
     */
    public static final String DMSDK_TIBCO_BACKED_MAP_CONVERTER_KEY = "DMSDKTibcoBackedMap";

    /**
     * The key to use with the DatagramConverter label to set an ION based DatagramConverter to serialize an ODM document.
     *
     * @see amazon.platform.clienttoolkit.util.IonConverter
     */
    public static final String ION_CONVERTER_KEY = "Ion";

    private static final Log log = LogFactory.getLog(OrderingDocumentSerializerFactory.class);

    /**
     * Shared by all instances; it resolves adapters in both directions and backs checkClass.
     */
    private static final DocumentFactoryAdapterFactory adapterFactory = new DocumentFactoryAdapterFactory();

    /**
     * One converter instance per key per factory; every serializer this factory creates reuses
     * these instances.
     */
    private final Map<String, DatagramConverter> converters = new HashMap<String, DatagramConverter>();

    /**
     * These four keys must stay in step with the list Config.setConverter accepts. A key accepted
     * there but missing here would only fail later, in newSerializer.
     */
    public OrderingDocumentSerializerFactory() {
        converters.put(DEFAULT_CONVERTER_KEY, new com.amazon.commons.bsf.serialization.DatagramConverter());
        converters.put(TIBCO_BACKED_MAP_CONVERTER_KEY, new TibcoBackedMapDatagramConverter());
        converters.put(DMSDK_TIBCO_BACKED_MAP_CONVERTER_KEY, new com.amazon.dm.bsf.serialization.TibcoBackedMapDatagramConverter());
        converters.put(ION_CONVERTER_KEY, new IonConverter());
    }
    /* (non-Javadoc)
      * @see com.amazon.coral.serialize.ModelSerializerFactory#getSerializerName()
      */

    @Override
    public String getSerializerName() {
        return OrderingDocumentSerializerFactory.NAME;
    }

    /**
     * Creates a {@code Serializer} for the given descriptor.
     *
     * @param descriptor - the serializer descriptor
     * @return a new Serializer instance.
     * @see Descriptor
     */
    /* (non-Javadoc)
     * @see com.amazon.coral.serialize.ModelSerializerFactory#newSerializer(com.amazon.coral.serialize.Descriptor)
     */
    @Override
    public Serializer newSerializer(Descriptor descriptor) {
        // A descriptor without parameters, or without the converter key, gets the Default
        // converter and no encoding.
        String converterKey = DEFAULT_CONVERTER_KEY;
        String encoding = null;
        Map<String, String> params = descriptor.getParameters();
        if (params != null) {
            String value = params.get(CONVERTER_KEY);
            if (value != null)
                converterKey = value;
            // A missing encoding stays null, which selects the converter overloads without an
            // encoding.
            encoding = params.get(ENCODING_KEY);
        }
        // An unregistered key is rejected when the serializer is created, not on first use.
        DatagramConverter converter = converters.get(converterKey);
        if (converter == null)
            throw new IllegalArgumentException("Illegal datagram converter key: " + converterKey);
        return new OrderingDocumentSerializer(converter, encoding);
    }

    private DocumentFactoryAdapter newDocumentFactory(Model model) {
        Class<?> clazz;
        try {
            // The type to rebuild comes from the model's Java traits, not from the decoded data;
            // Class.forName resolves it with this class's loader.
            clazz = Class.forName(model.getTraits(JavaTraits.class).getClassName());
            return adapterFactory.getFromClass(clazz);
        }
        catch (Throwable t) {
            // Any Throwable, such as a class that cannot be loaded, is rethrown as
            // SerializationException.
            throw new SerializationException(t);
        }
    }

    /**
     * Inner class so it can reach newDocumentFactory. Each instance holds one converter and an
     * optional encoding fixed at creation.
     */
    private class OrderingDocumentSerializer implements Serializer {
        private final DatagramConverter converter;
        private final String serializationEncoding;

        /**
         * @param converter the underlying converter
         * @param encoding the underlying encoding to use if set
         */

        public OrderingDocumentSerializer(DatagramConverter converter, String encoding) {
            if (converter == null)
                throw new IllegalArgumentException();
            this.converter = converter;
            this.serializationEncoding = encoding;
        }


        /* Deserializes the provided {@code Buffer} to the {@code Model} specified.
         * We use the DatagramConverter with the serializationEncoding, if set, to get a convenience
         * Map, from which we produce the actual ODM object by using its
         * {@code DocumentFactoryAdapter}. */
        /* (non-Javadoc)
         * @see com.amazon.coral.serialize.Serializer#deserialize(com.amazon.coral.model.Model, com.amazon.coral.io.Buffer)
         */
        @Override
        public Object deserialize(Model model, Buffer data) {
            // The model is checked before any bytes are read, so a wrong model fails with
            // IllegalArgumentException and no decoding happens.
            OrderingDocumentSerializerFactory.check(model);
            final byte[] input = Buffers.toBytes(data);
            long st = System.nanoTime();
            Map<String, Object> map;
            try {
                // With an encoding set, the overload taking the encoding is used; otherwise the
                // converter's own default applies.
                if(serializationEncoding != null){
                    map = converter.deserialize(input, Integer.MAX_VALUE, serializationEncoding);
                }
                else{
                    map = converter.deserialize(input);
                }
            } catch (DatagramConverter.DecodingException e) {
                // Decoding failures surface as IllegalStateException, while adapter lookup
                // failures surface as SerializationException.
                throw new IllegalStateException(e);
            }
            /*
             * The map is transformed into a strongly-typed ODM object using an adapter resolved from the model's class.
             */
            DocumentFactoryAdapter documentFactory = newDocumentFactory(model);
            // The adapter turns the plain map into the strongly-typed object for the model's
            // class.
            Object actDocument = documentFactory.resurrect(map);
            // The guard skips building the message when trace is off. Integer division truncates,
            // e.g. 2,500,000 ns is logged as 2ms.
            if (log.isTraceEnabled())
                log.trace("ODM envelope deserialized in " + (System.nanoTime() - st)/1000000 + "ms. Using DatagramConverter: " + converter);
            return actDocument;
        }

        /** Serializes the {@code Object value} into a datagram using its {@code DocumentFactoryAdapter}
         * and appends the bytes produced by the DatagramConverter, with the serializationEncoding if set,
         * to the given buffer.
         */
        /* (non-Javadoc)
         * @see com.amazon.coral.serialize.Serializer#serialize(com.amazon.coral.model.Model, java.lang.Object, com.amazon.coral.io.BufferBuilder)
         */
        @Override
        public void serialize(Model model, Object value, BufferBuilder buffer) {
            OrderingDocumentSerializerFactory.check(model);
            long st = System.nanoTime();
            // Unlike deserialize, the adapter here is chosen from the runtime type of value, not
            // from the model.
            DocumentFactoryAdapter documentFactory = adapterFactory.getFromDocument(value);
            final Map<String, Object> datagram = documentFactory.serialize(value);
            byte[] serialized;
            try {
                if(serializationEncoding != null){
                    serialized = converter.serialize(datagram, serializationEncoding);
                }
                else{
                    serialized = converter.serialize(datagram);
                }
            } catch (DatagramConverter.EncodingException e) {
                // Encoding failures surface as IllegalStateException, as on the decoding side.
                throw new IllegalStateException(e);
            }
            if (log.isTraceEnabled())
                log.trace("ODM envelope serialized in " + (System.nanoTime() - st)/1000000 + "ms. Using DatagramConverter: " + converter);
            // Bytes are appended, so anything already in the buffer stays ahead of them.
            buffer.append(Buffers.toBuffer(serialized));

        }
    }

    /**
     * Only TranslationModel instances qualify, and a translation to ByteBuffer is refused. Both
     * cases throw IllegalArgumentException with no message.
     */
    private static void check(Model model) {
        // Throw if the model is not a translation or an untyped ByteBuffer
        if (!(model instanceof TranslationModel))
            throw new IllegalArgumentException();
        if (ByteBuffer.class == ((TranslationModel) model).getTranslationClass())
            throw new IllegalArgumentException();
    }

    /**
     * Translation for the legacy type
     * {@code com.amazon.commons.model.Document}.
     */
    public static class OrderingDocumentTranslation extends Translation {
        public OrderingDocumentTranslation() {
            super(com.amazon.commons.model.Document.class);
        }
    }

    /**
     * Translation for the type
     * {@code com.amazon.dm.document.Document}.
     */
    public static class DMSDKOrderingDocumentTranslation extends Translation {
        public DMSDKOrderingDocumentTranslation() {
            super(Document.class);
        }
    }


    /*
     * Rejects classes that no document factory adapter supports.
     */
    static void checkClass(Class<?> clazz) {
        // Called by the envelope's set and get, so only classes supported by an adapter get
        // through.
        if (!adapterFactory.isClassSupported(clazz))
            throw new IllegalArgumentException();
    }

    /**
     * A holder for OrderingDocument configuration extension parameters.
     * Simply get an instance, call the corresponding {@code set<Item>()} method,
     * and pass that instance to the corresponding OrderingDocument factory or
     * serializer factory.
     *
     */
    public static class Config {

        /**
         * Defaults: the Default converter and no encoding.
         */
        private String converter = DEFAULT_CONVERTER_KEY;
        private String encoding = null;

        /**
         * Sets the string encoding to use with Serialization.
         *
         * @param encoding if set, the encoding to use
         */

        public void setEncoding(String encoding){
            this.encoding = encoding;
        }

        /**
         * Set to use {@link #TIBCO_BACKED_MAP_CONVERTER_KEY} if true and {@link #DEFAULT_CONVERTER_KEY} otherwise.
         * @see #setConverter(String)
         *
         * @param useTibcoBackedMapConverter true iff the TibcoBackedMap converter is chosen
         */
        public void setTibcoBackedMapConverter(boolean useTibcoBackedMapConverter) {
            // Passing false resets to the Default converter even if Ion or another key was set
            // before.
            setConverter(useTibcoBackedMapConverter ? TIBCO_BACKED_MAP_CONVERTER_KEY : DEFAULT_CONVERTER_KEY);
        }

        /**
         * Sets the converter to use.
         *
         * @param converter the key of the converter to use.
         */
        public void setConverter(String converter) {
            // Accepts exactly the keys registered in the factory constructor. Anything else
            // throws, including null, since the list holds no null.
            if (!Arrays.asList(
                    DEFAULT_CONVERTER_KEY,
                    TIBCO_BACKED_MAP_CONVERTER_KEY,
                    DMSDK_TIBCO_BACKED_MAP_CONVERTER_KEY,
                    ION_CONVERTER_KEY
            ).contains(converter))
                throw new IllegalArgumentException("Illegal datagram converter name: " + converter);
            this.converter = converter;
        }

        /**
         *
         * @return the key of the converter to use.
         */
        public String getConverter() {
            return converter;
        }

        /**
         * @return the encoding to use.
         */
        public String getEncoding() {
            return encoding;
        }

        /**
         * Creates a Config initialized just like the older API of this class.
         *
         * @param useTibcoBackedMapConverter true iff the TibcoBackedMap converter is chosen
         * @param encoding the encoding to use, if set
         *
         * @return the configured Config for this
         */
        public static Config makeOldSchool(boolean useTibcoBackedMapConverter, String encoding) {
            Config product = new Config();
            product.setTibcoBackedMapConverter(useTibcoBackedMapConverter);
            // A null encoding leaves the Config without one.
            product.setEncoding(encoding);
            return product;
        }
    }

}

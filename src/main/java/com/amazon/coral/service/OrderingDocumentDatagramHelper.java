/*
 * Rewrites nested Codigo datagram maps in place, in both directions. toCodigo replaces each
 * document-wrapper map with a WireEnvelope map whose serializer descriptor names the ODM
 * serializer with the Ion converter and whose payload is the Ion encoding of the wrapper's
 * document field. fromCodigo finds such envelope maps and rebuilds wrapper maps from the decoded
 * payload. Both directions share one static IonConverter, and encoding or decoding failures
 * surface as SerializationException.
 */
package com.amazon.coral.service;

import amazon.platform.clienttoolkit.util.DatagramConverter;
import amazon.platform.clienttoolkit.util.IonConverter;

import com.amazon.coral.envelope.OrderingDocumentSerializerFactory;
import com.amazon.coral.envelope.WireEnvelope;
import com.amazon.coral.serialize.Descriptor;
import com.amazon.coral.transmute.EnvelopeHelper;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.transmute.bsf.ObjectToBsfTransmuter;
import com.amazon.coral.value.bean.BeanValue;
import com.amazon.coral.value.codigo.datagram.CodigoDatagramValueAdapter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper for Ordering Document messages in Codigo datagrams.
 * Replaces document wrappers with WireEnvelope messages carrying an Ion payload
 * for the ODM serializer, and back.
 */
public class OrderingDocumentDatagramHelper {

    private static final IonConverter converter = new IonConverter();
    /**
     * Payload written when a wrapper has no document field; fromCodigo treats a zero-length
     * payload as absent, so such a wrapper comes back without a document key.
     */
    private static final byte[] EMPTY = new byte[0];
    private static final ObjectToBsfTransmuter bsfTransmuter = new ObjectToBsfTransmuter(EnvelopeHelper.getEnvelopeModelIndex());
    /**
     * Value an envelope map must carry in "*className*" for isDocumentEnvelope to accept it.
     */
    private static final String wireEnvelopeBsfClassName = "coral.envelope.WireEnvelope";

    /**
     * Each pass replaces at most one wrapper at this level and then restarts the scan, because the
     * remove-and-put in the replacement changes the map under the live entry-set iteration. For
     * example, with wrappers under keys a and b, pass one replaces one of them, pass two replaces
     * the other, and pass three finds none and ends the loop. Other nested maps are searched
     * recursively, while a wrapper is swapped whole without looking inside it.
     */
    static void toCodigo(Map<String, Object> datagram) {
        boolean changed;
        do {
            changed = false;
            Set<Map.Entry<String, Object>> entrySet = datagram.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                Object field = entry.getValue();
                if (isDocument(field)) {
                    replaceDocumentWithEnvelope(datagram, entry.getKey(), (Map<String, Object>) field);
                    changed = true;
                    // Leave the iteration as soon as the map has changed; the enclosing do-while
                    // starts a fresh scan.
                    break;
                } else if (field instanceof Map<?, ?>) {
                    toCodigo((Map<String, Object>) field);
                }
            }
        } while (changed);
    }

    /**
     * Mirrors toCodigo, with the same restart after each replacement, but matches envelope maps
     * and swaps them back to wrappers.
     */
    static void fromCodigo(Map<String, Object> datagram) {
        boolean changed;
        do {
            changed = false;
            Set<Map.Entry<String, Object>> entrySet = datagram.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                Object field = entry.getValue();
                if (isDocumentEnvelope(field)) {
                    replaceEnvelopeWithDocument(datagram, entry.getKey(), (Map<String, Object>) field);
                    changed = true;
                    break;
                } else if (field instanceof Map<?, ?>) {
                    fromCodigo((Map<String, Object>) field);
                }
            }
        } while (changed);
    }

    private static void replaceDocumentWithEnvelope(Map<String, Object> datagram, String key, Map<String, Object> documentValue) {
        // A missing document yields the empty payload rather than an encoding of null.
        Map<String, Object> document = (Map<String, Object>) documentValue.get(OrderingConstant.odmDocument);
        byte[] ionBytes;
        if (document == null)
            ionBytes = EMPTY;
        else
            ionBytes = getBytes(document);

        WireEnvelope wireEnvelope = new WireEnvelope();
        Descriptor desc = new Descriptor();
        desc.setName(OrderingDocumentSerializerFactory.NAME);
        Map<String, String> params = new HashMap<String, String>();
        // The Ion converter key matches the format getBytes writes, so the ODM serializer on the
        // other side decodes the payload with the same converter.
        params.put(OrderingDocumentSerializerFactory.CONVERTER_KEY, OrderingDocumentSerializerFactory.ION_CONVERTER_KEY);
        desc.setParameters(params);
        wireEnvelope.setSerializer(desc);
        wireEnvelope.setPayload(ByteBuffer.wrap(ionBytes));
        // The bean is turned into its datagram map form so it can sit in the map tree like any
        // other nested message.
        Map<String, Object> wireEnvelopeMsg = wireEnvelopeToMap(wireEnvelope);

        // Finally, behold the replace:
        datagram.remove(key);
        // Reusing the same key keeps the caller's field name, so only the value's form changes.
        datagram.put(key, wireEnvelopeMsg);
    }

    private static void replaceEnvelopeWithDocument(Map<String, Object> msg, String key, Map<String, Object> wireEnvelopeMsg) {
        Object payload;
        Map<String, Object> documentMsg = null;

        // Only a non-empty byte array is decoded; a null, empty or non-byte-array payload leaves
        // documentMsg null.
        if ((payload = wireEnvelopeMsg.get("payload")) != null && payload instanceof byte[] && ((byte[])payload).length > 0)
            documentMsg = getMap((byte[]) payload);

        Map<String, Object> documentWrapperMsg = new HashMap<String, Object>();
        // Setting the class-name field makes isDocument recognise the rebuilt map as a wrapper on
        // a later toCodigo.
        injectBsfClass(documentWrapperMsg, OrderingConstant.odmDocumentWrapperClassName);
        if (documentMsg != null)
            documentWrapperMsg.put(OrderingConstant.odmDocument, documentMsg);

        // Finally, behold the replace:
        msg.remove(key);
        msg.put(key, documentWrapperMsg);
    }

    private static void injectBsfClass(Map<String, Object> msg, String className) {
        msg.put("*className*", className);
        List<Object> hierarchy = new ArrayList<Object>();
        hierarchy.add(className);
        hierarchy.add("java.lang.Object");
        msg.put("*classHierarchy*", hierarchy);
    }

    /**
     * Accepts a map only when its class name is the WireEnvelope name and its serializer map's
     * name equals the ODM serializer name; any non-string or missing field along the way rejects
     * it.
     */
    private static boolean isDocumentEnvelope(Object field) {
        // Envelope message has: "*className*" field
        if (!(field instanceof Map<?, ?>))
            return false;
        Map<String, Object> msg = (Map<String, Object>) field;
        // "*className*"
        Object bsfClassNameField = msg.get("*className*");
        if (bsfClassNameField == null)
            return false;
        // Check the value of it
        if (!(bsfClassNameField instanceof CharSequence))
            return false;
        CharSequence className = (CharSequence) bsfClassNameField;
        if (!wireEnvelopeBsfClassName.contentEquals(className))
            return false;

        // WireEnvelope message has: "serializer" which is a Map
        Object serializer = msg.get("serializer");
        if (serializer == null)
            return false;
        if (!(serializer instanceof Map<?, ?>))
            return false;

        Object serializerNameField = ((Map<String, Object>) serializer).get("name");
        if (serializerNameField == null)
            return false;
        if (!(serializerNameField instanceof CharSequence))
            return false;

        // Lastly, check the serializer name
        if (!OrderingDocumentSerializerFactory.NAME.contentEquals((CharSequence) serializerNameField))
            return false;

        return true;
    }

    /**
     * Only the class-name field is checked, so a wrapper without a document field still matches.
     */
    private static boolean isDocument(Object field) {
        if (!(field instanceof Map<?, ?>))
            return false;
        Map msg = (Map) field;
        // "*className*"
        Object bsfClassNameField = msg.get("*className*");
        if (bsfClassNameField == null)
            return false;
        // check for OrderDocument value of this
        if (!(bsfClassNameField instanceof CharSequence))
            return false;
        CharSequence className = (CharSequence) bsfClassNameField;
        return OrderingConstant.odmDocumentWrapperClassName.contentEquals(className);
    }

    private static Map<String, Object> getMap(byte[] payload) {
        try {
            return converter.deserialize(payload);
        } catch (DatagramConverter.DecodingException e) {
            throw new SerializationException("Cannot deserialize payload " + payload);
        }
    }

    private static byte[] getBytes(Map<String, Object> message) {
        try {
            return converter.serialize(message);
        } catch (DatagramConverter.EncodingException e) {
            throw new SerializationException("Cannot serialize " + message);
        }
    }

    /**
     * The WireEnvelope bean is transmuted through the envelope model into a Codigo datagram
     * adapter, and the adapter's resulting map is returned.
     */
    private static Map<String, Object> wireEnvelopeToMap(WireEnvelope wireEnvelope) {
        CodigoDatagramValueAdapter adapter = new CodigoDatagramValueAdapter();
        bsfTransmuter.transmute(EnvelopeHelper.getWireEnvelopeModel(), new BeanValue(wireEnvelope), adapter);
        return adapter.getValue().getDatagram();
    }
}

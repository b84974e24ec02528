/*
 * Walks a TIBCO Rendezvous message tree and, in place, swaps each field holding a DocumentWrapper
 * message for a WireEnvelope message, and swaps such envelopes back again. In the envelope, the
 * document's raw bytes are the payload and "orderDocumentVersion0" is the serializer. Both
 * directions scan a message's fields by index and recurse into nested messages. After every
 * replacement they restart the scan, so field positions read before the change are not trusted.
 * Fields are recognised by their "*className*" tag. The envelope is built as a bean and turned
 * into a datagram in the enclosing message's encoding.
 */
package com.amazon.coral.service;

import com.amazon.coral.envelope.WireEnvelope;
import com.amazon.coral.serialize.Descriptor;
import com.amazon.coral.transmute.EnvelopeHelper;
import com.amazon.coral.transmute.bsf.ObjectToBsfTransmuter;
import com.amazon.coral.value.bean.BeanValue;
import com.amazon.coral.value.tibco.TibcoDatagramHelper;
import com.amazon.coral.value.tibco.TibcoValueAdapter;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts between OrderDocumentCodigo.DocumentWrapper messages and
 * WireEnvelope messages carrying the document with the
 * "orderDocumentVersion0" serializer.
 */
class OrderingDocumentHelper {

    /**
     * Built once from the envelope model index and shared by every conversion through
     * wireEnvelopeToTibrvMsg.
     */
    private static final ObjectToBsfTransmuter bsfTransmuter = new ObjectToBsfTransmuter(
            EnvelopeHelper.getEnvelopeModelIndex());

    private static final TibcoDatagramHelper helper = new TibcoDatagramHelper();

    private static final String wireEnvelopeBsfClassName = "coral.envelope.WireEnvelope";

    /**
     * Payload used when a wrapper has no "document" field. fromCodigo treats a zero-length payload
     * as no document, so an empty wrapper converts back to an empty wrapper.
     */
    private static final byte[] EMPTY = new byte[0];

    /**
     * Converts wrappers to envelopes at any depth. A null converterName gives a descriptor with no
     * parameters; otherwise the name is stored under "DatagramConverter".
     */
    public static void toCodigo(TibrvMsg msg, String converterName) {
        boolean changed;
        do {
            changed = false;
            int len = msg.getNumFields();
            // On each restarted pass, earlier nested messages are walked again; already converted
            // fields no longer match, so the loop ends after a pass with no replacement.
            for (int i = 0; i < len; i++) {
                TibrvMsgField field = helper.getFieldByIndex(msg, i);
                if (isDocument(field)) {
                    replaceDocumentWithEnvelope(msg, field.name, (TibrvMsg) field.data, converterName);
                    changed = true;
                    // The message was just modified, so the current index and len are abandoned
                    // and the scan starts over.
                    break;
                } else if (field.data instanceof TibrvMsg) {
                    // Only non-wrapper messages are searched; anything nested inside a wrapper
                    // travels inside the payload bytes unchanged.
                    toCodigo((TibrvMsg) field.data, converterName);
                }
            }
        } while (changed);
    }

    /**
     * Reverse of toCodigo. Envelopes using any other serializer are not replaced, but they are
     * still searched as ordinary nested messages.
     */
    public static void fromCodigo(TibrvMsg msg) {
        boolean changed;
        do {
            changed = false;
            int len = msg.getNumFields();
            for (int i = 0; i < len; i++) {
                TibrvMsgField field = helper.getFieldByIndex(msg, i);
                if (isDocumentEnvelope(field)) {
                    replaceEnvelopeWithDocument(msg, field.name, (TibrvMsg) field.data);
                    changed = true;
                    break;
                } else if(field.data instanceof TibrvMsg) {
                    fromCodigo((TibrvMsg) field.data);
                }
            }
        } while (changed);
    }

    private static boolean isDocument(TibrvMsgField field) {
        if (!(field.data instanceof TibrvMsg)) {
            return false;
        } else {
            TibrvMsg msg = (TibrvMsg) field.data;
            TibrvMsgField classNameField = helper.getField(msg, "*className*");
            if (classNameField == null) {
                return false;
            }
            if (!(classNameField.data instanceof CharSequence)) {
                return false;
            }
            CharSequence className = (CharSequence) classNameField.data;
            // contentEquals compares characters, so the tag matches whatever CharSequence type the
            // datagram returns.
            if ("OrderDocumentCodigo.DocumentWrapper".contentEquals(className)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static boolean isDocumentEnvelope(TibrvMsgField field) {
        if (!(field.data instanceof TibrvMsg)) {
            return false;
        } else {
            TibrvMsg contents = (TibrvMsg) field.data;
            TibrvMsgField classNameField = helper.getField(contents, "*className*");
            if (classNameField == null) {
                return false;
            }
            if (!(classNameField.data instanceof CharSequence)) {
                return false;
            }
            CharSequence className = (CharSequence) classNameField.data;
            if (!wireEnvelopeBsfClassName.contentEquals(className)) {
                return false;
            }
            // The serializer must be a nested message whose "name" is exactly
            // "orderDocumentVersion0"; its parameters, including any converter name, are not
            // checked.
            TibrvMsgField serializerMsgField = helper.getField(contents, "serializer");
            if (serializerMsgField == null) {
                return false;
            }
            if (!(serializerMsgField.data instanceof TibrvMsg)) {
                return false;
            }
            TibrvMsgField serializerNameField = helper.getField((TibrvMsg) serializerMsgField.data, "name");
            if (serializerNameField == null) {
                return false;
            }
            if (!(serializerNameField.data instanceof CharSequence)) {
                return false;
            }
            if (!"orderDocumentVersion0".contentEquals((CharSequence) serializerNameField.data)) {
                return false;
            }
            return true;
        }
    }

    private static void replaceDocumentWithEnvelope(TibrvMsg msg, CharSequence name, TibrvMsg contents, String converterName) {
        // Takes the first "document" field and casts it to a message.
        TibrvMsg documentMsg = (TibrvMsg) helper.getAsObject(contents, "document", 0);
        byte[] tibcoBytes;
        if (documentMsg == null) {
            tibcoBytes = EMPTY;
        } else {
            tibcoBytes = helper.getBytes(documentMsg);
        }
        WireEnvelope wireEnvelope = new WireEnvelope();
        Descriptor desc = new Descriptor();
        desc.setName("orderDocumentVersion0");
        if (converterName != null) {
            Map<String, String> params = new HashMap<>();
            params.put("DatagramConverter", converterName);
            desc.setParameters(params);
        }
        wireEnvelope.setSerializer(desc);
        wireEnvelope.setPayload(ByteBuffer.wrap(tibcoBytes));
        // The envelope is encoded like the enclosing message, so the replacement field matches its
        // siblings.
        TibrvMsg wireEnvelopeMsg = wireEnvelopeToTibrvMsg(helper.getEncoding(msg), wireEnvelope);
        helper.removeValue(msg, name);
        helper.putValue(msg, name, wireEnvelopeMsg);
    }

    /**
     * Replaces the wire envelope field with an
     * OrderDocumentCodigo.DocumentWrapper message holding the payload
     * document, if the payload is not empty.
     */
    private static void replaceEnvelopeWithDocument(TibrvMsg msg, CharSequence name, TibrvMsg wireEnvelopeMsg) {
        TibrvMsg documentMsg = null;
        TibrvMsgField payloadField = helper.getField(wireEnvelopeMsg, "payload");
        // Only a non-empty byte array is parsed back into a document; a missing, non-byte or empty
        // payload yields a wrapper without "document".
        if (payloadField != null && (payloadField.data instanceof byte[])
                && ((byte[]) payloadField.data).length > 0) {
            documentMsg = helper.newInstance(helper.getEncoding(msg), (byte[]) payloadField.data);
        }
        TibrvMsg documentWrapperMsg = helper.newInstance(helper.getEncoding(msg));
        // Tagging the new message makes isDocument recognise it, so a later toCodigo can convert
        // it again.
        injectBsfClass(documentWrapperMsg, "OrderDocumentCodigo.DocumentWrapper");
        if (documentMsg != null) {
            helper.putValue(documentWrapperMsg, "document", documentMsg);
        }
        helper.removeValue(msg, name);
        helper.putValue(msg, name, documentWrapperMsg);
    }

    /**
     * Writes the class tag plus a hierarchy vector. For "OrderDocumentCodigo.DocumentWrapper" it
     * yields "*vectorlength*" 2, "v_0" holding that name and "v_1" holding "java.lang.Object".
     */
    private static void injectBsfClass(TibrvMsg msg, String className) {
        helper.putValue(msg, "*className*", className);
        TibrvMsg hierarchyMsg = helper.newInstance(helper.getEncoding(msg));
        helper.putValue(hierarchyMsg, "*vectorlength*", 2);
        helper.putValue(hierarchyMsg, "v_0", className);
        helper.putValue(hierarchyMsg, "v_1", "java.lang.Object");
        helper.putValue(msg, "*classHierarchy*", hierarchyMsg);
    }

    /**
     * A fresh adapter per call collects the transmuted envelope, and its value is read back as a
     * datagram.
     */
    private static TibrvMsg wireEnvelopeToTibrvMsg(CharSequence encoding, WireEnvelope wireEnvelope) {
        final TibcoValueAdapter adapter = new TibcoValueAdapter(encoding);
        bsfTransmuter.transmute(EnvelopeHelper.getWireEnvelopeModel(), new BeanValue(wireEnvelope), adapter);
        return adapter.getValue().getDatagram();
    }

}

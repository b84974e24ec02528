// Stand-in for com.amazon.commons.bsf.serialization.DatagramConverter, which no registry serves:
// converts a datagram to the byte form of a com.tibco.tibrv.TibrvMsg (the stand-in's own form) and
// back. Only the members this project calls.
package com.amazon.commons.bsf.serialization;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Datagram to message bytes and back. Nested maps become sub-messages; lists become sub-messages
 * holding {@code *vectorlength*} and {@code v_0}, {@code v_1}, ... and are read back as lists.
 */
public class DatagramConverter extends amazon.platform.clienttoolkit.util.DatagramConverter {
    private static final String VECTOR_LENGTH = "*vectorlength*";

    @Override
    public Map<String, Object> deserialize(byte[] bytes, int maxSize, String encoding) throws DecodingException {
        if (bytes.length > maxSize)
            throw new DecodingException("Datagram of " + bytes.length + " bytes exceeds " + maxSize, null);
        try {
            return toMap(new TibrvMsg(bytes, encoding));
        } catch (IllegalArgumentException e) {
            throw new DecodingException("Cannot decode datagram", e);
        }
    }

    @Override
    public byte[] serialize(Map<String, Object> datagram, String encoding) throws EncodingException {
        try {
            return toMsg(datagram, encoding).getAsBytes();
        } catch (IllegalArgumentException e) {
            throw new EncodingException("Cannot encode datagram", e);
        }
    }

    private static TibrvMsg toMsg(Map<String, Object> map, String encoding) {
        TibrvMsg msg = new TibrvMsg(encoding);
        for (Map.Entry<String, Object> entry : map.entrySet())
            msg.add(entry.getKey(), toData(entry.getValue(), encoding));
        return msg;
    }

    @SuppressWarnings("unchecked")
    private static Object toData(Object value, String encoding) {
        if (value instanceof Map)
            return toMsg((Map<String, Object>) value, encoding);
        if (!(value instanceof List))
            return value;
        List<?> list = (List<?>) value;
        TibrvMsg vector = new TibrvMsg(encoding);
        vector.add(VECTOR_LENGTH, list.size());
        for (int i = 0; i < list.size(); i++)
            vector.add("v_" + i, toData(list.get(i), encoding));
        return vector;
    }

    private static Map<String, Object> toMap(TibrvMsg msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < msg.getNumFields(); i++) {
            TibrvMsgField field = msg.getFieldByIndex(i);
            map.put(field.name, toValue(field.data));
        }
        return map;
    }

    private static Object toValue(Object data) {
        if (!(data instanceof TibrvMsg))
            return data;
        TibrvMsg msg = (TibrvMsg) data;
        if (msg.getField(VECTOR_LENGTH) == null)
            return toMap(msg);
        List<Object> list = new ArrayList<>();
        for (int i = 0; msg.getField("v_" + i) != null; i++)
            list.add(toValue(msg.getField("v_" + i).data));
        return list;
    }
}

package com.amazon.coral.value.tibco;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

/**
 * Field access on TIBCO messages, and their wire bytes both ways.
 */
public class TibcoDatagramHelper {

    public TibrvMsgField getFieldByIndex(TibrvMsg msg, int index) {
        return msg.getFieldByIndex(index);
    }

    /**
     * @return the first field of that name, or null if there is none
     */
    public TibrvMsgField getField(TibrvMsg msg, String name) {
        return msg.getField(name);
    }

    /**
     * @param fieldId unused: fields are found by name only
     * @return the data of the first field of that name, or null if there is none
     */
    public Object getAsObject(TibrvMsg msg, String name, int fieldId) {
        TibrvMsgField field = msg.getField(name);
        return field == null ? null : field.data;
    }

    public byte[] getBytes(TibrvMsg msg) {
        return msg.getAsBytes();
    }

    public CharSequence getEncoding(TibrvMsg msg) {
        return msg.getEncoding();
    }

    public void removeValue(TibrvMsg msg, CharSequence name) {
        msg.removeField(name.toString());
    }

    /**
     * Adds a field after the existing ones.
     */
    public void putValue(TibrvMsg msg, CharSequence name, Object value) {
        msg.add(name.toString(), value);
    }

    public TibrvMsg newInstance(CharSequence encoding) {
        return new TibrvMsg(toString(encoding));
    }

    /**
     * Reads a message from its wire bytes.
     */
    public TibrvMsg newInstance(CharSequence encoding, byte[] wire) {
        return new TibrvMsg(wire, toString(encoding));
    }

    private static String toString(CharSequence s) {
        return s == null ? null : s.toString();
    }
}

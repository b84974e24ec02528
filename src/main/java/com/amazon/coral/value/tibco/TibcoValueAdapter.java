package com.amazon.coral.value.tibco;

import com.amazon.coral.transmute.bsf.BsfAdapter;
import com.tibco.tibrv.TibrvMsg;

import java.util.Map;

/**
 * Turns a transmuted datagram into a {@link TibcoValue}: maps become sub-messages in the given
 * encoding, other values are kept as they are.
 */
public class TibcoValueAdapter implements BsfAdapter {
    private final TibcoDatagramHelper helper = new TibcoDatagramHelper();
    private final CharSequence encoding;
    private TibcoValue value;

    public TibcoValueAdapter(CharSequence encoding) {
        this.encoding = encoding;
    }

    @Override
    public void setDatagram(Map<String, Object> datagram) {
        value = new TibcoValue(toMsg(datagram));
    }

    /**
     * @return the value made from the last datagram, or null if none was set
     */
    public TibcoValue getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    private TibrvMsg toMsg(Map<String, Object> map) {
        TibrvMsg msg = helper.newInstance(encoding);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object data = entry.getValue();
            helper.putValue(msg, entry.getKey(), data instanceof Map ? toMsg((Map<String, Object>) data) : data);
        }
        return msg;
    }
}

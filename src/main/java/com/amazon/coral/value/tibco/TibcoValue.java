package com.amazon.coral.value.tibco;

import com.amazon.coral.value.Value;
import com.tibco.tibrv.TibrvMsg;

/**
 * A body held as a TIBCO message.
 */
public class TibcoValue implements Value {
    private final TibrvMsg datagram;

    public TibcoValue(TibrvMsg datagram) {
        this.datagram = datagram;
    }

    public TibrvMsg getDatagram() {
        return datagram;
    }
}

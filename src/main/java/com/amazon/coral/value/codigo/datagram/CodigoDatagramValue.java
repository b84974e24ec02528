package com.amazon.coral.value.codigo.datagram;

import com.amazon.coral.value.Value;

import java.util.Map;

/**
 * A body held as a Codigo datagram: named values, with nested datagrams as maps.
 */
public class CodigoDatagramValue implements Value {
    private final Map<String, Object> datagram;

    public CodigoDatagramValue(Map<String, Object> datagram) {
        this.datagram = datagram;
    }

    public Map<String, Object> getDatagram() {
        return datagram;
    }
}

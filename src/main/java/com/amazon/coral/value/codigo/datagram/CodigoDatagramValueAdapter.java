package com.amazon.coral.value.codigo.datagram;

import com.amazon.coral.transmute.bsf.BsfAdapter;

import java.util.Map;

/**
 * Turns a transmuted datagram into a {@link CodigoDatagramValue}.
 */
public class CodigoDatagramValueAdapter implements BsfAdapter {
    private CodigoDatagramValue value;

    @Override
    public void setDatagram(Map<String, Object> datagram) {
        value = new CodigoDatagramValue(datagram);
    }

    /**
     * @return the value made from the last datagram, or null if none was set
     */
    public CodigoDatagramValue getValue() {
        return value;
    }
}

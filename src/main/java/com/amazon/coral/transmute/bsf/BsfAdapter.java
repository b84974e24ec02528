package com.amazon.coral.transmute.bsf;

import java.util.Map;

/**
 * Receives the datagram an {@link ObjectToBsfTransmuter} built and makes a value of it.
 */
public interface BsfAdapter {

    /**
     * @param datagram named values: structures and maps as maps, blobs as byte arrays
     */
    void setDatagram(Map<String, Object> datagram);
}

package com.amazon.coral.test;

import com.amazon.coral.service.WireProtocol;

/**
 * The wire protocol of a chain that names none.
 */
public final class NullWireProtocol implements WireProtocol {

    public static final WireProtocol.WireProtocolFactory FACTORY = NullWireProtocol::new;

    private NullWireProtocol() {
    }
}

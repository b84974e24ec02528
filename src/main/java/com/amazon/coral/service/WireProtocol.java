package com.amazon.coral.service;

/**
 * How requests and replies of a chain are put on the wire. The chain's components may name one
 * through {@link ClientWireProtocolFactoryProvider}; the client passes it on to the job.
 */
public interface WireProtocol {

    /**
     * The job attribute holding the factory of the chain's wire protocol.
     */
    Constant<WireProtocolFactory> WIRE_PROTOCOL_FACTORY = new Constant<>(WireProtocolFactory.class,
            "The factory of the wire protocol of the client chain");

    /**
     * Makes a chain's wire protocol.
     */
    interface WireProtocolFactory {
        WireProtocol newWireProtocol();
    }

    /**
     * A chain component that names the wire protocol of its client chain.
     */
    interface ClientWireProtocolFactoryProvider {

        /**
         * @return the factory, or null for none
         */
        WireProtocolFactory getWireProtocolFactory();
    }
}

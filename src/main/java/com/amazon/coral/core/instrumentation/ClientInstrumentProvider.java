package com.amazon.coral.core.instrumentation;

/**
 * An interface used to generate a new instance of a ClientInstrument instance.
 */
public interface ClientInstrumentProvider {
    /**
     * Returns a new instance of clientInstrument.
     */
    ClientInstrument newClientInstrument();
}

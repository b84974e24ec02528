package com.amazon.coral.core.instrumentation;

/**
 * An interface used to generate a new instance of a ServiceInstrument instance.
 */
public interface ServiceInstrumentProvider {
    /**
     * Generate a new instance of {@link ServiceInstrument}.
     */
    ServiceInstrument newServiceInstrument();
}

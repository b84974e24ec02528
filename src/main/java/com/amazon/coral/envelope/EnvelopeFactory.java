package com.amazon.coral.envelope;

/**
 * Makes empty envelopes.
 */
public interface EnvelopeFactory {

    Envelope newEnvelope();
}

/*
 * Adds to EnvelopeFactory a way to build an Envelope from a received WireEnvelope.
 */
package com.amazon.coral.service;

import com.amazon.coral.envelope.Envelope;
import com.amazon.coral.envelope.EnvelopeFactory;
import com.amazon.coral.envelope.WireEnvelope;

public interface IncomingEnvelopeFactory extends EnvelopeFactory {
    public Envelope newEnvelope(WireEnvelope e);
}

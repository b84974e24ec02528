package com.amazon.coral.transmute;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;

/**
 * The models of envelopes on the wire, from the framework's own model file.
 */
public final class EnvelopeHelper {
    private static final Model.Id WIRE_ENVELOPE = new Model.Id("WireEnvelope", "com.amazon.coral.envelope#");

    private EnvelopeHelper() {
    }

    /**
     * @return the index on the class path, which holds the envelope models
     */
    public static ModelIndex getEnvelopeModelIndex() {
        return new DetectedModelIndexFactory().newModelIndex();
    }

    /**
     * @return the structure model of {@link com.amazon.coral.envelope.WireEnvelope}
     */
    public static Model getWireEnvelopeModel() {
        return getEnvelopeModelIndex().getModel(WIRE_ENVELOPE);
    }
}

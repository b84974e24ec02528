/*
 * Wraps a value being transmuted into an Envelope held in a BeanValue, using the factory given at
 * construction. A bean-backed value is reused as is or set into a fresh envelope. Any other value
 * is serialized by the subclass's getBytes, packed into a WireEnvelope and handed to the factory.
 */
package com.amazon.coral.service;

import com.amazon.coral.envelope.Envelope;
import com.amazon.coral.envelope.WireEnvelope;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.nio.ByteBuffer;

public abstract class AbstractEnvelopeStrategy extends AbstractTransmutingProxy {
    private final IncomingEnvelopeFactory factory;

    /**
     * Create an AbstractEnvelopeStrategy with the given {@code IncomingEnvelopeFactory} that
     * will be used to perform the transmute.
     */
    public AbstractEnvelopeStrategy(final IncomingEnvelopeFactory factory) {
        // A null factory is refused here, so getFactory never returns null to later calls.
        if (factory == null) {
            throw new IllegalArgumentException();
        }

        this.factory = factory;
    }

    protected IncomingEnvelopeFactory getFactory() {
        return factory;
    }

    @Override
    protected Value doTransmute(final ServiceModel service, final OperationModel operation, final Model model, final Value value)
            throws SerializationException {
        if (value instanceof BeanValue) {
            Object o = ((BeanValue) value).getObject();
            // A bean that already holds an Envelope is returned unchanged, so transmuting it again
            // does not nest one envelope in another.
            if (o instanceof Envelope) {
                return value;
            }

            Envelope e = getFactory().newEnvelope();
            e.set(o);
            return new BeanValue(e);
        }

        // Non-bean values take the serialization path, where getBytes may throw
        // SerializationException.
        WireEnvelope e = pack(service, operation, model, value);
        return new BeanValue(getFactory().newEnvelope(e));
    }

    /**
     * Convert the {@code Value} into a {@code WireEnvelope}.
     */
    protected WireEnvelope pack(final ServiceModel service, final OperationModel operation, final Model model, final Value value)
            throws SerializationException {
        byte[] b = getBytes(service, operation, model, value);
        WireEnvelope e = new WireEnvelope();
        e.setPayload(ByteBuffer.wrap(b));

        Model.Id id = model.getId();
        // Fails before any envelope without an identifier is returned.
        if (id == null) {
            throw new IllegalStateException();
        }

        // The id is the namespace joined directly to the name, with no separator added; e.g.
        // namespace "ns#" and name "Foo" give "ns#Foo".
        e.setId(id.getNamespace() + id.getName());

        return e;
    }

    /**
     * Get the serialized bytes from the {@code Value}.
     */
    protected abstract byte[] getBytes(final ServiceModel service, final OperationModel operation, final Model model, final Value value)
            throws SerializationException;
}

package com.amazon.coral.envelope;

import com.amazon.coral.io.BufferBuilder;
import com.amazon.coral.io.Buffers;
import com.amazon.coral.serialize.ModelSerializerFactory;
import com.amazon.coral.serialize.Serializer;

import java.nio.ByteBuffer;
import java.util.ServiceLoader;

/**
 * An envelope over a {@link WireEnvelope}: values are written to and read from its payload by the
 * serializer its descriptor names, found among the {@link ModelSerializerFactory} services.
 */
public class EnvelopeImpl implements Envelope {
    private final WireEnvelope wireEnvelope;

    public EnvelopeImpl(WireEnvelope wireEnvelope) {
        this.wireEnvelope = wireEnvelope;
    }

    @Override
    public <T> void set(Class<T> clazz, T o) {
        BufferBuilder buffer = new BufferBuilder();
        newSerializer().serialize(new Translation(clazz), o, buffer);
        wireEnvelope.setPayload(ByteBuffer.wrap(Buffers.toBytes(buffer.toBuffer())));
    }

    @Override
    public <T> T get(Class<T> clazz) {
        ByteBuffer payload = wireEnvelope.getPayload();
        if (payload == null)
            return null;
        byte[] bytes = new byte[payload.remaining()];
        payload.duplicate().get(bytes);
        return clazz.cast(newSerializer().deserialize(new Translation(clazz), Buffers.toBuffer(bytes)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(Object o) {
        set((Class<Object>) o.getClass(), o);
    }

    /**
     * @throws IllegalStateException if no serializer factory answers to the descriptor's name
     */
    private Serializer newSerializer() {
        String name = wireEnvelope.getSerializer().getName();
        for (ModelSerializerFactory factory : ServiceLoader.load(ModelSerializerFactory.class))
            if (factory.getSerializerName().equals(name))
                return factory.newSerializer(wireEnvelope.getSerializer());
        throw new IllegalStateException("No serializer named " + name);
    }
}

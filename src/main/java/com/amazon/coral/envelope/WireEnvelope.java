package com.amazon.coral.envelope;

import com.amazon.coral.serialize.Descriptor;

import java.nio.ByteBuffer;

/**
 * The wire form of an envelope: the payload bytes, the serializer that wrote them and the id of
 * the payload's model.
 */
public class WireEnvelope {
    private Descriptor serializer;
    private ByteBuffer payload;
    private String id;

    public Descriptor getSerializer() {
        return serializer;
    }

    public void setSerializer(Descriptor serializer) {
        this.serializer = serializer;
    }

    public ByteBuffer getPayload() {
        return payload;
    }

    public void setPayload(ByteBuffer payload) {
        this.payload = payload;
    }

    /**
     * @return the model id, namespace followed by name, e.g. {@code "com.example#Foo"}
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

package com.amazon.coral.serialize;

/**
 * Makes the serializers of one name, each set up by a {@link Descriptor} of that name.
 */
public abstract class ModelSerializerFactory {

    /**
     * @return the serializer name this factory answers to
     */
    public abstract String getSerializerName();

    public abstract Serializer newSerializer(Descriptor descriptor);
}

package com.amazon.coral.serialize;

/**
 * A serializer cannot turn an object into bytes or back.
 */
public class SerializationException extends com.amazon.coral.transmute.SerializationException {

    public SerializationException(final Throwable cause) {
        super(cause);
    }
}

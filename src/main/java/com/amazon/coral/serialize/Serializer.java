package com.amazon.coral.serialize;

import com.amazon.coral.io.Buffer;
import com.amazon.coral.io.BufferBuilder;
import com.amazon.coral.model.Model;

/**
 * Writes values of a model to bytes and reads them back.
 */
public interface Serializer {

    Object deserialize(Model model, Buffer data);

    /**
     * Appends the bytes of value to buffer.
     */
    void serialize(Model model, Object value, BufferBuilder buffer);
}

package com.amazon.coral.io;

import java.io.ByteArrayOutputStream;

/**
 * Collects buffers one after another into a new buffer.
 */
public final class BufferBuilder {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void append(Buffer buffer) {
        bytes.write(buffer.bytes, 0, buffer.bytes.length);
    }

    /**
     * @return the bytes appended so far
     */
    public Buffer toBuffer() {
        return new Buffer(bytes.toByteArray());
    }
}

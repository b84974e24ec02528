package com.amazon.coral.io;

/**
 * An immutable run of bytes. Made and read through {@link Buffers} and {@link BufferBuilder}.
 */
public final class Buffer {
    final byte[] bytes;

    Buffer(byte[] bytes) {
        this.bytes = bytes;
    }
}

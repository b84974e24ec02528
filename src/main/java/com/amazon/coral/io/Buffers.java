package com.amazon.coral.io;

/**
 * Conversions between buffers and byte arrays. Both copy, so a buffer never shares an array with
 * its caller.
 */
public final class Buffers {

    private Buffers() {
    }

    public static byte[] toBytes(Buffer buffer) {
        return buffer.bytes.clone();
    }

    public static Buffer toBuffer(byte[] bytes) {
        return new Buffer(bytes.clone());
    }
}

/*
 * Wraps a byte array as a Value, keeping and returning that same array.
 */
package com.amazon.coral.value;

/**
 * A body held as bytes.
 */
public class ByteValue implements Value {
    private final byte[] bytes;

    public ByteValue(final byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}

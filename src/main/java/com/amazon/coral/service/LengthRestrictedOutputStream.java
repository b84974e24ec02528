/*
 * Checks each write against a fixed byte total before it reaches the counting parent, and lets
 * close through only once that total is met exactly.
 */
package com.amazon.coral.service;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream decorator that raises an exception if anything other than a predetermined
 * exact number of bytes is written or if the underlying output stream is closed prematurely.
 */
public class LengthRestrictedOutputStream extends CountingOutputStream {

    private final long _expectedBytes;

    public LengthRestrictedOutputStream(final OutputStream delegate, final long expectedBytes) {
        super(delegate);
        // Zero is allowed and means close succeeds only if nothing was written.
        if (expectedBytes < 0) {
            throw new IllegalArgumentException();
        }
        _expectedBytes = expectedBytes;
    }

    @Override
    public void write(final int b) throws IOException {
        check(1);
        super.write(b);
    }

    @Override
    public void write(final byte[] b) throws IOException {
        // Unlike the parent, a null array is refused here instead of being passed on.
        if (b == null) {
            throw new IllegalArgumentException();
        }
        check(b.length);
        super.write(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        check(len);
        super.write(b, off, len);
    }

    @Override
    public synchronized void close() throws IOException {
        // An early close throws without closing the delegate.
        if (getCount() != _expectedBytes) {
            throw new IOException("Invalid attempt to close output stream before writing exactly " + _expectedBytes
                    + " byte(s) (" + getCount() + " byte(s) written).");
        }
        super.close();
    }

    private void check(final long newBytes) throws IOException {
        // Runs before the write, so an overflowing write is refused whole; e.g. expecting 10 with
        // 8 written, 3 more fails (11 > 10) while 2 passes.
        if (getCount() + newBytes > _expectedBytes) {
            throw new IOException("Too many bytes written to the output stream. Expected exactly " + _expectedBytes
                    + " byte(s) but wrote " + getCount() + " byte(s).");
        }
    }
}

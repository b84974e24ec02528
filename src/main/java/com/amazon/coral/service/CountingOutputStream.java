/*
 * Passes each write, flush and close to a wrapped stream while keeping a running total of bytes
 * written, which getCount reads.
 */
package com.amazon.coral.service;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private long _bytesWritten;

    private final OutputStream _delegate;

    public CountingOutputStream(final OutputStream delegate) {
        _delegate = delegate;
    }

    /**
     * Returns the number of bytes written to the underlying output stream.
     */
    public long getCount() {
        return _bytesWritten;
    }

    @Override
    public void write(final int b) throws IOException {
        // The count rises before delegating, so a write that throws still adds its bytes.
        _bytesWritten++;
        _delegate.write(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        _bytesWritten += len;
        _delegate.write(b, off, len);
    }

    @Override
    public void write(final byte[] b) throws IOException {
        // A null array is still passed on to the delegate but adds nothing to the count.
        if (b != null) {
            _bytesWritten += b.length;
        }
        _delegate.write(b);
    }

    @Override
    public void close() throws IOException {
        _delegate.close();
    }

    @Override
    public void flush() throws IOException {
        _delegate.flush();
    }
}

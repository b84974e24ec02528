/*
 * Checks that LengthRestrictedOutputStream passes exactly its declared number of bytes to the
 * wrapped stream. A write that would go past that length is refused, and so is a close before the
 * length is reached.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class LengthRestrictedOutputStreamTest {

    @Test
    public void writesExactlyTheExpectedBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a limit of 3, the two-byte array write plus one single-byte write reach the length
        // exactly, so close succeeds and the wrapped stream holds all three bytes in order.
        LengthRestrictedOutputStream s = new LengthRestrictedOutputStream(out, 3);
        s.write(new byte[] { 1, 2 });
        s.write(3);
        s.close();
        assertArrayEquals(new byte[] { 1, 2, 3 }, out.toByteArray());
    }

    @Test
    public void refusesWritePastLengthAndEarlyClose() throws IOException {
        LengthRestrictedOutputStream s = new LengthRestrictedOutputStream(new ByteArrayOutputStream(), 2);
        s.write(1);
        try {
            s.write(new byte[] { 2, 3 }, 0, 2);
            fail("write past the length");
        } catch (IOException expected) {
            // The count stays at 1, so the refused write adds nothing, not even the one byte that
            // would still have fit under the limit of 2.
            assertEquals(1, s.getCount());
        }
        try {
            s.close();
            fail("close before the length");
        } catch (IOException expected) {
        }
    }
}

package com.amazon.coral.service;

import com.amazon.coral.model.JavaTraits;
import com.amazon.coral.model.Model;

import java.nio.ByteBuffer;
import java.util.Base64;

/**
 * A blob as text, as the JSON and XML transmuting proxies write it: base64, read back into the
 * blob model's Java class ({@link JavaTraits}), a {@link ByteBuffer} or else a byte array.
 */
public final class BlobConversion {

    private BlobConversion() {
    }

    /**
     * @param blob a {@link ByteBuffer} (its remaining bytes, its position left as it is) or a byte array
     * @return the bytes in base64
     */
    public static String toBase64(final Object blob) {
        if (blob instanceof ByteBuffer) {
            final ByteBuffer buffer = ((ByteBuffer) blob).duplicate();
            final byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return Base64.getEncoder().encodeToString(bytes);
        }
        return Base64.getEncoder().encodeToString((byte[]) blob);
    }

    /**
     * @param text base64, line breaks and other characters outside its alphabet skipped
     * @param model the blob model
     * @return the bytes in the model's Java class
     */
    public static Object fromBase64(final CharSequence text, final Model model) {
        final byte[] bytes = Base64.getMimeDecoder().decode(text.toString());
        final JavaTraits traits = model.getTraits(JavaTraits.class);
        return traits != null && ByteBuffer.class.getName().equals(traits.getClassName())
                ? ByteBuffer.wrap(bytes) : bytes;
    }
}

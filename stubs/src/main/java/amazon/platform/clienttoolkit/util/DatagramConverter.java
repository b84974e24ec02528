// Stand-in for amazon.platform.clienttoolkit.util.DatagramConverter, which no registry serves: the
// common type of the converters between a datagram (a map of named values) and bytes. Only the
// members this project calls.
package amazon.platform.clienttoolkit.util;

import java.util.Map;

/**
 * Converts a datagram to bytes and back. Subclasses choose the byte form; the overloads without
 * an encoding use the subclass's default (a null encoding).
 */
public abstract class DatagramConverter {

    public Map<String, Object> deserialize(byte[] bytes) throws DecodingException {
        return deserialize(bytes, Integer.MAX_VALUE, null);
    }

    /**
     * @param maxSize the largest input accepted, in bytes
     * @param encoding the string encoding, or null for the default
     */
    public abstract Map<String, Object> deserialize(byte[] bytes, int maxSize, String encoding) throws DecodingException;

    public byte[] serialize(Map<String, Object> datagram) throws EncodingException {
        return serialize(datagram, null);
    }

    public abstract byte[] serialize(Map<String, Object> datagram, String encoding) throws EncodingException;

    @Override
    public String toString() {
        return getClass().getName();
    }

    /** The bytes are not a datagram in this converter's form. */
    public static class DecodingException extends Exception {
        private static final long serialVersionUID = 1L;

        public DecodingException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The datagram holds a value this converter cannot write. */
    public static class EncodingException extends Exception {
        private static final long serialVersionUID = 1L;

        public EncodingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

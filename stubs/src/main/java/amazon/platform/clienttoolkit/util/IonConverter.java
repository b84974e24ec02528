// Stand-in for amazon.platform.clienttoolkit.util.IonConverter, which no registry serves: converts
// a datagram to bytes and back. It writes the byte form of the message stand-in (through
// com.amazon.commons.bsf.serialization.DatagramConverter), not Ion.
package amazon.platform.clienttoolkit.util;

/**
 * Datagram to bytes and back, in the same form as the message-backed converter.
 */
public class IonConverter extends com.amazon.commons.bsf.serialization.DatagramConverter {
}

// Stand-in for com.amazon.commons.bsf.serialization.TibcoBackedMapDatagramConverter, which no
// registry serves: the same message byte form as the DatagramConverter stand-in it extends.
package com.amazon.commons.bsf.serialization;

/**
 * Datagram converter over message bytes, selected by the {@code TibcoBacked} key.
 */
public class TibcoBackedMapDatagramConverter extends DatagramConverter {
}

// Stand-in for com.amazon.dm.bsf.serialization.TibcoBackedMapDatagramConverter, which no registry
// serves: the same converter as the legacy one it extends.
package com.amazon.dm.bsf.serialization;

/**
 * Datagram converter over message bytes, selected by the {@code DMSDKTibcoBackedMap} key.
 */
public class TibcoBackedMapDatagramConverter extends com.amazon.commons.bsf.serialization.TibcoBackedMapDatagramConverter {
}

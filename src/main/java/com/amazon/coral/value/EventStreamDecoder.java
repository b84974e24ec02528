package com.amazon.coral.value;

/**
 * Decodes the events of an event stream; a model's {@code <Target>Decoder} class is one.
 */
public interface EventStreamDecoder {
}

package com.amazon.coral.value;

/**
 * Encodes the events of an event stream; a model's {@code <Target>Encoder} class hands one out.
 */
public interface EventStreamEncoder {
}

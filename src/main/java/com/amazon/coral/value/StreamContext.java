package com.amazon.coral.value;

import java.nio.ByteBuffer;

import org.reactivestreams.Publisher;

/**
 * A streamed body: a stream of bytes, or a stream of events.
 */
public interface StreamContext {

    /**
     * @return whether the stream is delivered through a {@link Publisher}
     */
    boolean isAsync();

    /**
     * @return whether the stream is a stream of events rather than of bytes
     */
    boolean isEventStream();

    /**
     * @return the publisher of the bytes, or null for an event stream
     */
    Publisher<ByteBuffer> getPublisher();

    /**
     * @return the publisher of the events, or null for a byte stream
     */
    Publisher<Object> getEventPublisher();
}

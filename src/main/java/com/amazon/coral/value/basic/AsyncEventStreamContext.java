/*
 * Describes an asynchronous stream of events: isAsync and isEventStream always return true, and
 * events come from the publisher given to the constructor.
 */
package com.amazon.coral.value.basic;

import com.amazon.coral.value.StreamContext;

import java.nio.ByteBuffer;

import org.reactivestreams.Publisher;

/**
 * A stream of events delivered by a publisher.
 */
public class AsyncEventStreamContext implements StreamContext {
    private final Publisher<Object> publisher;

    public AsyncEventStreamContext(Publisher<Object> publisher) {
        this.publisher = publisher;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean isEventStream() {
        return true;
    }

    @Override
    public Publisher<ByteBuffer> getPublisher() {
        // There is no byte publisher, so callers must use getEventPublisher instead.
        return null;
    }

    @Override
    public Publisher<Object> getEventPublisher() {
        return publisher;
    }
}

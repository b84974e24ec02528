/*
 * Describes an asynchronous stream of bytes: isAsync returns true, isEventStream false, and bytes
 * come from the publisher given to the constructor.
 */
package com.amazon.coral.value.basic;

import com.amazon.coral.value.StreamContext;

import java.nio.ByteBuffer;

import org.reactivestreams.Publisher;

/**
 * A stream of bytes delivered by a publisher.
 */
public class AsyncStreamContext implements StreamContext {
    private final Publisher<ByteBuffer> publisher;

    public AsyncStreamContext(Publisher<ByteBuffer> publisher) {
        this.publisher = publisher;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean isEventStream() {
        return false;
    }

    @Override
    public Publisher<ByteBuffer> getPublisher() {
        return publisher;
    }

    @Override
    public Publisher<Object> getEventPublisher() {
        // There is no event publisher, so callers must use getPublisher instead.
        return null;
    }
}

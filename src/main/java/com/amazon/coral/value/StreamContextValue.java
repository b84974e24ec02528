package com.amazon.coral.value;

/**
 * A value whose body is a stream.
 */
public class StreamContextValue implements Value {
    private final StreamContext streamContext;

    public StreamContextValue(StreamContext streamContext) {
        this.streamContext = streamContext;
    }

    public StreamContext getStreamContext() {
        return streamContext;
    }
}

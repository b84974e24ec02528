package com.amazon.coral.client;

import com.amazon.coral.service.Call;

/**
 * A visitor to attach {@link ThreadContextAttachment} to the
 * received calls.
 */
public class ThreadContextCallVisitor implements CallVisitor {
    @Override public void apply(final Call input) {
        // Each call gets a fresh attachment, capturing the context of the thread that applies this
        // visitor.
        input.addAttachment(new ThreadContextAttachment());
    }
}

/*
 * Applies a fixed set of call visitors to every call it is given by delegating to one
 * CompositeCallVisitor, which each instance builds once.
 */
package com.amazon.coral.client;

import com.amazon.coral.service.Call;
import com.amazon.coral.service.CoralContextMetricsVisitor;
import com.amazon.gat.coral.core.GATCallVisitor;

/**
 * Applies the call visitors that every call gets.
 */
public final class UniversalCallVisitor implements CallVisitor {
    /**
     * Visitors are registered in this order; the first one attaches the calling thread's Log4j
     * thread context to the call.
     */
    private final CompositeCallVisitor delegate = CompositeCallVisitor
            .builder()
            .add(new ThreadContextCallVisitor())
            .add(new GATCallVisitor())
            .add(new UpstreamContextCallVisitor())
            .add(CoralContextMetricsVisitor.INSTANCE)
            .build();
    @Override
    public void apply(Call input) {
        delegate.apply(input);
    }
}

/*
 * Wraps another Job and forwards every Job method to it unchanged. The done flag, failure,
 * attributes, request and reply are all read from and written to the wrapped job, because the
 * wrapper keeps no state of its own. Two wrappers around one job therefore always see the same
 * values.
 */
package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.ModelIndex;

/**
 * A {@link Job} that hands every call to the job it wraps; the client wraps each job it makes.
 */
public class EventsJobWrapper implements Job {
    /**
     * The wrapped job, which holds all state seen through this wrapper.
     */
    private final Job delegate;

    public EventsJobWrapper(Job delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public void setDone() {
        // Marking the wrapper done marks the wrapped job done, so the orchestrator's isDone check
        // stops the chain through either reference.
        delegate.setDone();
    }

    @Override
    public ModelIndex getModelIndex() {
        return delegate.getModelIndex();
    }

    @Override
    public Metrics getMetrics() {
        return delegate.getMetrics();
    }

    @Override
    public Request getRequest() {
        return delegate.getRequest();
    }

    @Override
    public Reply getReply() {
        return delegate.getReply();
    }

    @Override
    public <T> void setAttribute(Constant<T> key, T attribute) {
        delegate.setAttribute(key, attribute);
    }

    @Override
    public <T> T getAttribute(Constant<T> key) {
        return delegate.getAttribute(key);
    }

    @Override
    public Iterable<Constant<?>> getAttributeConstants() {
        return delegate.getAttributeConstants();
    }

    @Override
    public Throwable getFailure() {
        return delegate.getFailure();
    }

    @Override
    public void setFailure(Throwable t) {
        // A failure set here is what the delegate's getFailure returns, so a first-failure-wins
        // check such as ChainOrchestrator's failed sees it.
        delegate.setFailure(t);
    }

    @Override
    public CharSequence getId() {
        return delegate.getId();
    }

    @Override
    public long getCreation() {
        return delegate.getCreation();
    }
}

package com.amazon.coral.service;

/**
 * A chain component that may finish its work later, on another thread. Like a {@link Handler}, but each phase
 * ends when it calls the given continuation rather than when the method returns.
 */
public interface ContinuationHandler extends ChainComponent {

    void before(Job job, JobContinuation continuation);

    void after(Job job, JobContinuation continuation);
}

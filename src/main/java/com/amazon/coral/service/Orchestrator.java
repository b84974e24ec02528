package com.amazon.coral.service;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs through a handler chain.
 */
public interface Orchestrator {

    /**
     * Accepts a job for processing.
     *
     * @return a future that gives the job back once its chain has finished
     * @throws RejectedOrchestrationException if the orchestrator no longer accepts jobs
     * @throws OrchestrationException if the job cannot be accepted at this time
     */
    Future<Job> enqueue(Job job) throws InterruptedException, RejectedOrchestrationException, OrchestrationException;

    /**
     * Stops accepting new jobs; jobs already accepted still finish.
     */
    void cancel();

    /**
     * Waits until no accepted job is still running.
     */
    void await() throws InterruptedException;

    /**
     * Waits at most the given time until no accepted job is still running.
     *
     * @return true if no job is running any more, false if the time ran out first
     */
    boolean await(long timeout, TimeUnit unit) throws InterruptedException;
}

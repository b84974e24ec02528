package com.amazon.coral.service;

/**
 * Runs jobs through a handler chain and reports the end of each job to a continuation instead of a future.
 */
public interface ContinuationOrchestrator {

    /**
     * Accepts a job for processing; {@code continuation} is completed with the job once its chain has finished.
     *
     * @throws RejectedOrchestrationException if the orchestrator no longer accepts jobs
     * @throws OrchestrationException if the job cannot be accepted at this time
     */
    void enqueue(Job job, Continuation<Job> continuation)
            throws InterruptedException, RejectedOrchestrationException, OrchestrationException;
}

package com.amazon.coral.service;

/**
 * An orchestrator no longer accepts jobs, for example after it was cancelled.
 */
public class RejectedOrchestrationException extends OrchestrationException {

    public RejectedOrchestrationException(final String message) {
        super(message);
    }
}

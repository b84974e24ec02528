package com.amazon.coral.service;

/**
 * An orchestrator could not accept a job at this time.
 */
public class OrchestrationException extends RuntimeException {

    public OrchestrationException(final String message) {
        super(message);
    }
}

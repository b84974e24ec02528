package com.amazon.coral.service;

/**
 * Given to a {@link ContinuationHandler}: {@code complete(null)} lets the chain go on, {@code fail} records a
 * failure on the job.
 */
public interface JobContinuation extends Continuation<Void> {
}

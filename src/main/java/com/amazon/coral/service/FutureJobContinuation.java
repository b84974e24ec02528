/*
 * Backs both a Continuation and a Future with one CompletableFuture: complete and fail settle it,
 * and the Future methods read it. ChainOrchestrator.enqueue(Job) creates one, passes it to the run
 * as the continuation and returns it as the future. get then blocks until the chain has ended and
 * yields the job. The static factory forwards the outcome to a CompletableFuture<Void> for callers
 * that only need to know the chain ended.
 */
package com.amazon.coral.service;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A continuation that is also the future of its job: {@link #complete} and {@link #fail} settle the future.
 */
public class FutureJobContinuation implements Continuation<Job>, Future<Job> {
    /**
     * A CompletableFuture settles only once, so whichever of complete, fail or cancel comes first
     * wins and later calls are ignored.
     */
    private final CompletableFuture<Job> future = new CompletableFuture<>();

    /**
     * @return a continuation that also completes {@code target} (with null) or fails it
     */
    public static FutureJobContinuation asFutureJobContinuation(final CompletableFuture<Void> target) {
        final FutureJobContinuation continuation = new FutureJobContinuation();
        // The callback runs when the job settles, or at once if it already has; a cancel reaches
        // target as a CancellationException failure.
        continuation.future.whenComplete((job, failure) -> {
            if (failure == null) {
                target.complete(null);
            } else {
                target.completeExceptionally(failure);
            }
        });
        return continuation;
    }

    @Override
    public void complete(final Job job) {
        future.complete(job);
    }

    @Override
    public void fail(final Throwable failure) {
        // A later get throws an ExecutionException that wraps this failure.
        future.completeExceptionally(failure);
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // The flag has no effect on a CompletableFuture: running chain steps are not interrupted,
        // and their later complete call is ignored.
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public Job get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public Job get(final long timeout, final TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}

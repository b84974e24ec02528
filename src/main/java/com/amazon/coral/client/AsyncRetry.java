/*
 * Runs an asynchronous call and runs it again after a delay picked by a retry strategy, until an
 * attempt succeeds or the strategy returns -1. The final outcome completes one result future.
 * runWithRetries records the start time and hands all state to a per-call AsyncRetrier. Its
 * attempt method calls the supplier and chains a success handler and a failure handler onto the
 * returned future. On failure the handler asks the strategy for a delay, using the running failure
 * count, and schedules attempt again on the Timer. An optional shadow strategy is asked alongside
 * the real one, but only to count where it would have stopped sooner. Its errors are swallowed and
 * logged through a shared static flag, so they never change the result.
 */
package com.amazon.coral.client;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.retry.CallListener;
import com.amazon.coral.retry.RetryContext;
import com.amazon.coral.retry.RetryStrategy;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.measure.unit.Unit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Run a call (represented as a CompletableFuture) and retry with the given RetryStrategy.
 */
class AsyncRetry {
    private static final Logger log = LogManager.getLogger(AsyncRetry.class);

    // ensure that a failure of the shadow retry strategy is only logged once, rather than per invocation
    private static final AtomicBoolean LOGGED_SHADOW_WARNING = new AtomicBoolean();

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private AsyncRetry() {}

    /**
     * Run a call (represented as a CompletableFuture) and, if the call's future completes by
     * throwing a retry-able exception, attempt the call again with a max number of retries based
     * on the provided RetryStrategy.
     *
     * @param caller The supplier for building an action (a CompletableFuture)
     * @param timer The timer used to delay subsequent attempts if retries are required
     * @param retryStrategy The strategy to use for customizing the retry
     * @param context The retry attempt context
     * @return A CompletableFuture completed with the outcome of the last attempt
     */
    public static <T, CONTEXT> CompletableFuture<T> runWithRetries(
        Supplier<CompletableFuture<T>> caller,
        Timer timer,
        RetryStrategy<CONTEXT> retryStrategy,
        CONTEXT context) {

        // Passing null for the shadow strategy, stats and metrics means no shadow comparison is
        // made and no metrics are added.
        return AsyncRetry.runWithRetries(
            caller,
            timer,
            retryStrategy,
            null,
            context,
            null,
            null);
    }

    static <T, CONTEXT> CompletableFuture<T> runWithRetries(
        Supplier<CompletableFuture<T>> caller,
        Timer timer,
        RetryStrategy<CONTEXT> retryStrategy,
        RetryStrategy<CONTEXT> retryStrategyShadow,
        CONTEXT context,
        ClientStatistics stats,
        Metrics metrics) {

        final CompletableFuture<T> result = new CompletableFuture<>();
        // Captured once before the first attempt, so every nextDelayMillis call measures elapsed
        // time from the original start, not from the latest retry.
        final long startTime = System.currentTimeMillis();

        // The first attempt runs synchronously on the calling thread before the future is
        // returned. A supplier that throws fails the returned future rather than throwing here.
        new AsyncRetrier<>(
            result,
            caller,
            timer,
            retryStrategy,
            retryStrategyShadow,
            context,
            startTime,
            stats,
            metrics).attempt();

        return result;
    }

    /**
     * Wraps a Runnable so attempt can be scheduled on java.util.Timer; retries therefore run on
     * the Timer's thread.
     */
    private static TimerTask asTimerTask(Runnable r) {
        return new TimerTask() {
            @Override
            public void run() {
                r.run();
            }
        };
    }

    private static class AsyncRetrier<T, CONTEXT> {

        private final CompletableFuture<T> result;
        private final Supplier<CompletableFuture<T>> caller;
        private final Timer timer;
        private final RetryStrategy<CONTEXT> retryStrategy;
        private final RetryStrategy<CONTEXT> retryStrategyShadow;
        private final CONTEXT context;
        private final long startTimeInEpochMillis;
        /**
         * Starts at 0 and is incremented before each delay lookup, so the first failure passes 1
         * to the strategy.
         */
        private final AtomicInteger failedAttemptsSoFar;
        /**
         * Counts failures where the shadow strategy returned -1 while the real strategy still
         * returned a delay.
         */
        private final AtomicInteger shadowRetryStop;
        private final ClientStatistics stats;
        private final Metrics metrics;

        private AsyncRetrier(
            CompletableFuture<T> result,
            Supplier<CompletableFuture<T>> caller,
            Timer timer,
            RetryStrategy<CONTEXT> retryStrategy,
            RetryStrategy<CONTEXT> retryStrategyShadow,
            CONTEXT context,
            long startTimeInEpochMillis,
            ClientStatistics stats,
            Metrics metrics) {

            this.result = result;
            this.caller = caller;
            this.timer = timer;
            this.retryStrategy = retryStrategy;
            this.retryStrategyShadow = retryStrategyShadow;
            this.context = context;
            this.startTimeInEpochMillis = startTimeInEpochMillis;

            failedAttemptsSoFar = new AtomicInteger(0);
            shadowRetryStop = new AtomicInteger(0);

            this.stats = stats;
            this.metrics = metrics;
        }

        private void attempt() {
            try {
                // The future is obtained before listeners are told the attempt began. If the
                // supplier or a failed cast of context to RetryContext throws, the outer catch
                // fails the result and no retry happens.
                final CompletableFuture<T> nextAttempt = caller.get();

                if (retryStrategy instanceof CallListener) {
                    ((CallListener) retryStrategy).onAttemptBegin((RetryContext) context);
                }

                // A separate try keeps a shadow listener failure from reaching the outer catch,
                // which would otherwise fail the real call.
                try {
                    if (retryStrategyShadow instanceof CallListener) {
                        ((CallListener) retryStrategyShadow).onAttemptBegin((RetryContext) context);
                    }
                } catch (final Throwable throwable) {
                    if (!LOGGED_SHADOW_WARNING.get()) {
                        log.warn("Unexpected issue recording async shadow retry begin, please report"
                            + " this to the Coral team at https://support.example/", throwable);
                        LOGGED_SHADOW_WARNING.set(true);
                    }
                }

                // A failed attempt reaches handleException through exceptionally; the unwrapping
                // there handles the CompletionException wrapper.
                nextAttempt.thenAccept(this::handleSuccess).exceptionally(this::handleException);
            } catch (final Throwable t) {
                result.completeExceptionally(t);
            }
        }

        /**
         * Example: if the shadow strategy stopped on 2 failures the real one retried, this emits
         * ShadowRetryStop=2, plus ShadowRetryFail=1 when the call finally succeeded.
         */
        private void shadowEmit(final boolean success) {
            // only emit when the shadow strategy would have stopped retrying earlier than the real one
            if ((metrics != null) && (shadowRetryStop.get() > 0)) {
                try {
                    metrics.addMetric("ShadowRetryStop", shadowRetryStop.get(), Unit.ONE);

                    if (success) {
                        metrics.addMetric("ShadowRetryFail", 1, Unit.ONE);
                    }
                } catch (IllegalStateException ignoredException) {
                    // metrics could not be recorded; continue without them
                }
            }
        }

        private Void handleSuccess(T value) {
            shadowEmit(true);
            result.complete(value);
            return null;
        }

        private Void handleException(Throwable throwable) {
            try {
                // Failures arriving through a dependent stage are wrapped in CompletionException.
                // One layer is unwrapped so the strategy sees the real exception.
                if (throwable instanceof CompletionException) {
                    throwable = throwable.getCause();
                }

                // Errors and other non-Exception throwables end the call at once without
                // consulting the strategy.
                if (!(throwable instanceof Exception)) {
                    result.completeExceptionally(throwable);
                    return null;
                }

                final Exception ex = (Exception) throwable;
                final int failedAttempts = failedAttemptsSoFar.incrementAndGet();
                final long nextDelay =
                    retryStrategy.nextDelayMillis(
                        startTimeInEpochMillis,
                        failedAttempts,
                        ex,
                        context);

                try {
                    if (retryStrategyShadow != null) {
                        final long shadowNextDelay =
                            retryStrategyShadow.nextDelayMillis(
                                startTimeInEpochMillis,
                                failedAttempts,
                                ex,
                                context);

                        // Only this divergence is counted; the shadow retrying when the real
                        // strategy stops is ignored.
                        if ((shadowNextDelay == -1) && (nextDelay != -1)) {
                            shadowRetryStop.incrementAndGet();
                        }
                    }
                } catch (final Throwable t) {
                    if (!LOGGED_SHADOW_WARNING.get()) {
                        log.warn("Unexpected issue calculating async shadow retry delay, please"
                                + " report this to the Coral team at https://support.example/", t);
                        LOGGED_SHADOW_WARNING.set(true);
                    }
                }

                // -1 means stop: the result fails with the unwrapped exception from the last
                // attempt.
                if (nextDelay == -1) {
                    shadowEmit(false);
                    result.completeExceptionally(ex);
                } else {
                    RetryStats.retryStats(stats, retryStrategy, retryStrategyShadow);

                    if (metrics != null) {
                        try {
                            metrics.addCount("Backoff:Critical", 1, Unit.ONE);
                        } catch (IllegalStateException ignoredException) {
                            // metrics could not be recorded; continue without them
                        }
                    }

                    // The delay is in milliseconds. Each later attempt and its failure handling
                    // run on the Timer thread, so retries continue from there.
                    timer.schedule(AsyncRetry.asTimerTask(this::attempt), nextDelay);
                }
                return null;
            } catch (final Throwable t) {
                result.completeExceptionally(t);
                return null;
            }
        }

    }

}

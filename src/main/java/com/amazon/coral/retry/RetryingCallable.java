package com.amazon.coral.retry;

import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Calls a callable until it succeeds or its {@link RetryStrategy} answers -1, sleeping the
 * strategy's delay between attempts. A shadow strategy, if any, is consulted alongside but never
 * changes the outcome.
 *
 * @param <V> the result type
 */
public class RetryingCallable<V> implements Callable<V> {
    private static final Logger log = LogManager.getLogger(RetryingCallable.class);

    private final RetryStrategy<Object> strategy;
    private final RetryStrategy<Object> shadow;
    private final RetryContext context;
    private final RetryContext shadowContext;
    private final Callable<V> callable;

    public RetryingCallable(RetryStrategy<Object> strategy, Callable<V> callable) {
        this(strategy, null, null, null, callable);
    }

    private RetryingCallable(RetryStrategy<Object> strategy, RetryStrategy<Object> shadow,
            RetryContext context, RetryContext shadowContext, Callable<V> callable) {
        if (strategy == null || callable == null) {
            throw new IllegalArgumentException();
        }
        this.strategy = strategy;
        this.shadow = shadow;
        this.context = context;
        this.shadowContext = shadowContext;
        this.callable = callable;
    }

    /**
     * A retrying callable with a shadow strategy. Each context goes to its strategy only (null for
     * none); a strategy that is a {@link CallListener} is told of each attempt and of success.
     */
    @SuppressWarnings("unchecked")
    public static <V> RetryingCallable<V> createShadowed(RetryStrategy<?> strategy, RetryStrategy<?> shadow,
            RetryContext context, RetryContext shadowContext, Callable<V> callable) {
        return new RetryingCallable<>((RetryStrategy<Object>) strategy, (RetryStrategy<Object>) shadow,
                context, shadowContext, callable);
    }

    @Override
    public V call() throws Exception {
        final long start = System.currentTimeMillis();
        for (int failedAttempts = 1; ; failedAttempts++) {
            if (strategy instanceof CallListener && context != null) {
                ((CallListener) strategy).onAttemptBegin(context);
            }
            if (shadow instanceof CallListener) {
                shadowSafely(() -> ((CallListener) shadow).onAttemptBegin(shadowContext));
            }
            final V result;
            try {
                result = callable.call();
            } catch (Exception e) {
                final long delay = strategy.nextDelayMillis(start, failedAttempts, e, context);
                if (delay != -1 && shadow != null) {
                    // Recorded when the shadow would stop while the strategy still retries.
                    final int failed = failedAttempts;
                    shadowSafely(() -> {
                        if (shadow.nextDelayMillis(start, failed, e, shadowContext) == -1 && shadowContext != null) {
                            shadowContext.getMetricsRecorder().addMetric("ShadowRetryStop", 1);
                        }
                    });
                }
                if (delay == -1) {
                    throw e;
                }
                Thread.sleep(delay);
                continue;
            }
            if (strategy instanceof CallListener && context != null) {
                ((CallListener) strategy).onSuccess(context);
            }
            if (shadow instanceof CallListener) {
                shadowSafely(() -> ((CallListener) shadow).onSuccess(shadowContext));
            }
            return result;
        }
    }

    /**
     * Runs a step of the shadow strategy, which never changes the outcome: its failures are only
     * logged.
     */
    private void shadowSafely(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            log.warn("The shadow retry strategy failed", e);
        }
    }
}

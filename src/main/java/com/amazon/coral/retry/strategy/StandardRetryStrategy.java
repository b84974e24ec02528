package com.amazon.coral.retry.strategy;

import com.amazon.coral.retry.CallListener;
import com.amazon.coral.retry.RetryContext;
import com.amazon.coral.retry.RetryStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The standard strategy: retries the listed exceptions (and their subclasses) with jittered,
 * exponentially growing delays, up to {@link #MAX_ATTEMPTS} attempts in all. With the throttle
 * bucket on, each retry also takes tokens from a bucket that successful calls refill, so a
 * failing service does not get a storm of retries; failures that leave the service's
 * availability intact cost no token.
 */
final class StandardRetryStrategy implements RetryStrategy<RetryContext>, CallListener {
    static final int MAX_ATTEMPTS = 3;
    private static final long BASE_DELAY_MILLIS = 50;
    private static final long MAX_DELAY_MILLIS = 20_000;
    private static final int BUCKET_CAPACITY = 500;
    private static final int RETRY_COST = 5;

    private final List<Class<? extends Throwable>> retryOn;
    private final AtomicInteger tokens = new AtomicInteger(BUCKET_CAPACITY);
    private volatile boolean throttleBucket;

    StandardRetryStrategy(Collection<Class<? extends Throwable>> retryOn) {
        this.retryOn = new ArrayList<>(retryOn);
    }

    void setEnableThrottleBucket(boolean enabled) {
        throttleBucket = enabled;
    }

    @Override
    public long nextDelayMillis(long startTimeMillis, int failedAttempts, Exception exception, RetryContext context) {
        if (failedAttempts >= MAX_ATTEMPTS || retryOn.stream().noneMatch(c -> c.isInstance(exception))) {
            return -1;
        }
        int cost = context != null && context.countsAsAvailable(exception) ? 0 : RETRY_COST;
        if (throttleBucket && tokens.addAndGet(-cost) < 0) {
            tokens.addAndGet(cost);
            if (context != null) {
                context.count("RetryQuotaExhausted");
            }
            return -1;
        }
        long ceiling = Math.min(MAX_DELAY_MILLIS, BASE_DELAY_MILLIS << Math.min(failedAttempts, 20));
        return ceiling / 2 + ThreadLocalRandom.current().nextLong(ceiling / 2 + 1);
    }

    @Override
    public void onAttemptBegin(RetryContext context) {
    }

    @Override
    public void onSuccess(RetryContext context) {
        if (throttleBucket) {
            tokens.updateAndGet(t -> Math.min(BUCKET_CAPACITY, t + 1));
        }
    }
}

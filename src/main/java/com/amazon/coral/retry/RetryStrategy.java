package com.amazon.coral.retry;

/**
 * Decides whether and when a failed attempt is tried again.
 *
 * @param <C> the context handed to the strategy
 */
public interface RetryStrategy<C> {

    /**
     * @param startTimeMillis when the first attempt started (epoch millis)
     * @param failedAttempts how many attempts have failed so far, 1 after the first failure
     * @param exception the failure of the last attempt
     * @param context the context, or null
     * @return the delay before the next attempt in milliseconds, or -1 to stop retrying
     */
    long nextDelayMillis(long startTimeMillis, int failedAttempts, Exception exception, C context);
}

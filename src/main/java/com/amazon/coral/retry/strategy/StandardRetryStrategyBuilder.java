package com.amazon.coral.retry.strategy;

import com.amazon.coral.retry.RetryContext;
import com.amazon.coral.retry.RetryStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the standard retry strategy: the listed exceptions are retried with growing delays, and
 * the call gives up after a bounded number of attempts.
 */
public class StandardRetryStrategyBuilder {
    private final List<Class<? extends Throwable>> retryOn = new ArrayList<>();

    /**
     * Retry these exceptions and their subclasses.
     */
    public StandardRetryStrategyBuilder retryOn(Collection<Class<? extends Throwable>> throwables) {
        retryOn.addAll(throwables);
        return this;
    }

    public RetryStrategy<RetryContext> build() {
        return new StandardRetryStrategy(retryOn);
    }
}

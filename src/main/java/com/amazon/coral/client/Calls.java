package com.amazon.coral.client;

import com.amazon.coral.availability.ThrottlingException;
import com.amazon.coral.retry.RetryStrategy;
import com.amazon.coral.retry.strategy.StandardRetryStrategyBuilder;
import com.amazon.coral.service.CallAttachment;
import com.amazon.coral.service.InternalFailure;
import com.amazon.coral.service.ServiceUnavailableException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Call attachments.
 */
public class Calls {
    /**
     * The list is unmodifiable, so callers of getCommonRecoverableThrowables cannot change which
     * throwables the standard strategy retries on.
     */
    private static final Collection<Class<? extends Throwable>> COMMON_RECOVERABLE_THROWABLES = Collections.unmodifiableList(
        Arrays.asList(
            ClientUnavailableException.class,
            HttpTimeoutException.class,
            HttpConnectionTimeoutException.class,
            HttpFailureException.class,
            InternalFailure.class,
            IOException.class,
            ServiceFailure.class,
            SocketException.class,
            SocketTimeoutException.class,
            ServiceUnavailableException.class,
            ThrottlingException.class
        )
    );

    /**
     * This strategy is built once and shared by every attachment returned from retry().
     */
    private static final RetryStrategy<?> STANDARD_RETRY_STRATEGY_INSTANCE =
        new StandardRetryStrategyBuilder()
            .retryOn(COMMON_RECOVERABLE_THROWABLES)
            .build();


    /**
     * Get the collection of common recoverable Throwables.
     *
     * @return the collection of common recoverable Throwables
     */
    public static Collection<Class<? extends Throwable>> getCommonRecoverableThrowables() {
        return COMMON_RECOVERABLE_THROWABLES;
    }

    /**
     * Create an attachment that causes the request to be retried
     * if there are exceptions thrown.
     *
     * @return the retry attachment
     */
    public static CallAttachment retry() {
        // Each call gets a new attachment, but all of these attachments share the single standard
        // strategy instance.
        return new RetryAttachment(STANDARD_RETRY_STRATEGY_INSTANCE);
    }

    /**
     * Create an attachment that causes the request to be retried
     * if there are exceptions thrown.
     * 
     * @param retryStrategy the retry strategy
     * @return the retry attachment
     */
    public static CallAttachment retry(RetryStrategy<?> retryStrategy) {
        // The given strategy is passed through unchecked, including null.
        return new RetryAttachment(retryStrategy);
    }
}

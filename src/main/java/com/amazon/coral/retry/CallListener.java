package com.amazon.coral.retry;

/**
 * A retry strategy that is also told when each attempt begins and when the call succeeds.
 */
public interface CallListener {

    void onAttemptBegin(RetryContext context);

    void onSuccess(RetryContext context);
}

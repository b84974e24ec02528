/*
 * Holds a per-call timeout turned into milliseconds at construction; negative values are rejected
 * with IllegalArgumentException through Guava Preconditions.
 */
package com.amazon.coral.client;

import com.google.common.base.Preconditions;
import com.amazon.coral.service.CallAttachment;

import java.util.concurrent.TimeUnit;

/**
 * Per-call timeout.
 */
public final class TimeoutAttachment implements CallAttachment {

    private final long timeoutMs;

    public TimeoutAttachment(long timeout, TimeUnit unit) {
        Preconditions.checkArgument(timeout >= 0, "Timeout value cannot be negative");
        // TimeUnit.toMillis truncates and saturates at Long.MAX_VALUE, so 1500 microseconds
        // becomes 1.
        timeoutMs = unit.toMillis(timeout);
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}

package com.amazon.coral.service;

import com.amazon.coral.util.NanoTimer;

import java.util.concurrent.TimeUnit;

/**
 * A simple object to express a "Time To Live" (TTL).
 */
public class TTL {
    private final NanoTimer timer;

    /**
     * Constructor that accepts the desired TTL in milliseconds from current time.
     *
     * @param ttlMillis The number of milliseconds that the TTL should expire from current time.
     */
    public TTL(final long ttlMillis) {
        // Zero is allowed; only negative lengths are rejected.
        if (ttlMillis < 0) {
            throw new IllegalArgumentException("TTL cannot be negative");
        }
        // Converted to nanos for the timer: 1500 ms becomes 1,500,000,000 ns. Values too large to
        // convert saturate at Long.MAX_VALUE rather than wrapping.
        this.timer = new NanoTimer(TimeUnit.MILLISECONDS.toNanos(ttlMillis));
    }

    /**
     * Constructor that accepts the desired TTL in milliseconds from provided start time.
     *
     * @param startTime The start time of the TTL, as passed to the underlying timer.
     * @param ttlMillis The number of milliseconds that the TTL should expire from the start time.
     */
    public TTL(final long startTime, final long ttlMillis) {
        if (ttlMillis < 0) {
            throw new IllegalArgumentException("TTL cannot be negative");
        }
        // startTime goes to the timer unconverted; only ttlMillis is converted to nanos.
        this.timer = new NanoTimer(TimeUnit.MILLISECONDS.toNanos(ttlMillis), startTime);
    }

    /**
     * Returns the deadline in millis since epoch when the TTL expires.
     *
     * @deprecated The most correct way to use this class is to pass it to downstreams and requires
     * them to also understand TTL class.
     * @return the time at which the TTL will expire
     */
    @Deprecated
    public long getDeadline() {
        // nanos to millis is lossy, so we convert from the remaining nanos rather than converting the deadline first.
        return System.currentTimeMillis() + TimeUnit.NANOSECONDS.toMillis(this.timer.getDeadline() - System.nanoTime());
    }

    /**
     * Returns the amount of time left to live in millis.
     *
     * @return the amount of time left
     */
    public long getTimeLeft() {
        // Clamp to 0ms minimum
        return Math.max(0, TimeUnit.NANOSECONDS.toMillis(timer.getRemainingTime()));
    }

    /**
     * Returns the TTL length in millis.
     *
     * @return the length of time in millis of the TTL at creation
     */
    public long getLength() {
        // Truncates toward zero: a 1,500,999 ns duration reports as 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(timer.getDuration());
    }

    @Override
    public String toString() {
        // Shows the remaining time, not the original length, so the text changes between calls.
        return getTimeLeft() + "ms";
    }

}

/*
 * Keeps a request's metrics, id, body value and timestamp, alongside the attributes inherited from
 * Attributes. The id and metrics are fixed when the object is built. The value and date can be
 * replaced later through their setters.
 */
package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.value.Value;

import java.util.UUID;

/**
 * A {@link Request} with an id (a random UUID unless given) and a date of creation.
 */
public class RequestImpl extends Attributes implements Request {
    private final Metrics metrics;
    private final CharSequence id;
    private volatile Value value;
    /**
     * Starts as the construction time in milliseconds since the epoch, until setDate replaces it.
     * Like value, it is volatile, so a write on one thread is seen by later reads on other
     * threads.
     */
    private volatile long date = System.currentTimeMillis();

    public RequestImpl(final Metrics metrics) {
        // Each request built this way gets a fresh random UUID string as its id.
        this(metrics, UUID.randomUUID().toString());
    }

    public RequestImpl(final Metrics metrics, final CharSequence id) {
        this.metrics = metrics;
        this.id = id;
    }

    @Override
    public Metrics getMetrics() {
        return metrics;
    }

    @Override
    public Value getValue() {
        return value;
    }

    @Override
    public void setValue(final Value value) {
        this.value = value;
    }

    @Override
    public CharSequence getId() {
        return id;
    }

    @Override
    public long getDate() {
        return date;
    }

    @Override
    public void setDate(final long date) {
        this.date = date;
    }
}

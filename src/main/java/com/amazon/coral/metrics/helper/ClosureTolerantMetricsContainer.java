/*
 * Wraps a metrics container so that close reaches it at most once and writes after close are
 * dropped. One atomic flag is the shared state that every write and close checks.
 */
package com.amazon.coral.metrics.helper;

import com.amazon.coral.metrics.Group;
import com.amazon.coral.metrics.Metrics;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.measure.unit.Unit;

/**
 * Metrics that may be closed more than once and written after closing: the first close closes
 * the delegate, and later writes and closes are dropped.
 */
public class ClosureTolerantMetricsContainer extends Metrics {
    private final Metrics delegate;
    private final AtomicBoolean closed = new AtomicBoolean();

    public ClosureTolerantMetricsContainer(Metrics delegate) {
        this.delegate = delegate;
    }

    @Override
    public Metrics newMetrics(Group group) {
        // Neither guarded by the flag nor wrapped, so a child is made even after close and is not
        // closure tolerant itself.
        return delegate.newMetrics(group);
    }

    @Override
    public void addCount(String name, double value, Unit<?> unit, int samples) {
        // The three-argument addCount and addLevel inherited from Metrics also pass through these
        // checks.
        if (!closed.get()) {
            delegate.addCount(name, value, unit, samples);
        }
    }

    @Override
    public void addTime(String name, double value, Unit<?> unit) {
        if (!closed.get()) {
            delegate.addTime(name, value, unit);
        }
    }

    @Override
    public void addLevel(String name, double value, Unit<?> unit, int samples) {
        if (!closed.get()) {
            delegate.addLevel(name, value, unit, samples);
        }
    }

    @Override
    public void addMetric(String name, double value, Unit<?> unit, Dimension... dimensions) {
        if (!closed.get()) {
            delegate.addMetric(name, value, unit, dimensions);
        }
    }

    @Override
    public void close() {
        // getAndSet returns the old value atomically, so only the first caller, even among racing
        // threads, sees false and closes the delegate.
        if (!closed.getAndSet(true)) {
            delegate.close();
        }
    }
}

/*
 * Wraps a metrics container so that each call, whether a write, newMetrics or close, runs while
 * holding the wrapper's own monitor, one thread at a time.
 */
package com.amazon.coral.metrics.helper;

import com.amazon.coral.metrics.Group;
import com.amazon.coral.metrics.Metrics;

import javax.measure.unit.Unit;

/**
 * Makes metrics safe to write from several threads.
 */
public final class MetricsSynchronizer {

    /**
     * Private, because the class only offers the static synchronize.
     */
    private MetricsSynchronizer() {
    }

    /**
     * @return metrics whose every call runs under one lock and then goes to the given metrics
     */
    public static Metrics synchronize(Metrics metrics) {
        // Each call makes a new wrapper with its own lock, so two wrappers of the same container
        // do not exclude each other.
        return new SynchronizedMetrics(metrics);
    }

    private static final class SynchronizedMetrics extends Metrics {
        private final Metrics delegate;

        SynchronizedMetrics(Metrics delegate) {
            this.delegate = delegate;
        }

        @Override
        public synchronized Metrics newMetrics(Group group) {
            // The child comes back unwrapped, so calls made on it are not under this lock.
            return delegate.newMetrics(group);
        }

        @Override
        public synchronized void addCount(String name, double value, Unit<?> unit, int samples) {
            delegate.addCount(name, value, unit, samples);
        }

        @Override
        public synchronized void addTime(String name, double value, Unit<?> unit) {
            delegate.addTime(name, value, unit);
        }

        @Override
        public synchronized void addLevel(String name, double value, Unit<?> unit, int samples) {
            delegate.addLevel(name, value, unit, samples);
        }

        @Override
        public synchronized void addMetric(String name, double value, Unit<?> unit, Dimension... dimensions) {
            delegate.addMetric(name, value, unit, dimensions);
        }

        @Override
        public synchronized void close() {
            // Because close takes the same lock, it cannot run in the middle of a write made
            // through this wrapper.
            delegate.close();
        }
    }
}

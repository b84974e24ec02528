/*
 * Supplies metrics containers that drop every call, either from a new factory or from the one
 * shared through Default.
 */
package com.amazon.coral.metrics;

import com.amazon.coral.metrics.helper.Dimension;

import javax.measure.unit.Unit;

/**
 * Makes {@link Metrics} that record nothing; they may be written to and closed any number of times.
 */
public class NullMetricsFactory {

    public Metrics newMetrics() {
        // Each call makes a new container, though all of them behave alike.
        return new NullMetrics();
    }

    /**
     * Holds the shared factory.
     */
    public static final class Default {
        /**
         * Built when Default is first used, because the JVM initializes a nested class on first
         * use; every get returns this same factory.
         */
        private static final NullMetricsFactory INSTANCE = new NullMetricsFactory();

        private Default() {
        }

        public static NullMetricsFactory get() {
            return INSTANCE;
        }
    }

    private static final class NullMetrics extends Metrics {

        @Override
        public Metrics newMetrics(final Group group) {
            // Returns itself rather than a child, so closing a group's container is the same no-op
            // as closing the parent.
            return this;
        }

        /**
         * The three-argument addCount and addLevel inherited from Metrics end here too, so they
         * record nothing.
         */
        @Override
        public void addCount(final String name, final double value, final Unit<?> unit, final int samples) {
        }

        @Override
        public void addTime(final String name, final double value, final Unit<?> unit) {
        }

        @Override
        public void addLevel(final String name, final double value, final Unit<?> unit, final int samples) {
        }

        @Override
        public void addMetric(final String name, final double value, final Unit<?> unit, final Dimension... dimensions) {
        }

        @Override
        public void close() {
        }
    }
}

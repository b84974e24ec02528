package com.amazon.coral.metrics;

import com.amazon.coral.metrics.helper.Dimension;

import javax.measure.unit.Unit;

/**
 * A container that records named measurements, each with a unit, until it is closed.
 */
public abstract class Metrics {

    /**
     * @return a new container whose measurements belong to {@code group}
     */
    public abstract Metrics newMetrics(Group group);

    /**
     * Records a count; same as {@code addCount(name, value, unit, 1)}.
     */
    public void addCount(final String name, final double value, final Unit<?> unit) {
        addCount(name, value, unit, 1);
    }

    /**
     * Records a count that sums {@code samples} samples.
     */
    public abstract void addCount(String name, double value, Unit<?> unit, int samples);

    public abstract void addTime(String name, double value, Unit<?> unit);

    /**
     * Records a level; same as {@code addLevel(name, value, unit, 1)}.
     */
    public void addLevel(final String name, final double value, final Unit<?> unit) {
        addLevel(name, value, unit, 1);
    }

    /**
     * Records a level that averages {@code samples} samples.
     */
    public abstract void addLevel(String name, double value, Unit<?> unit, int samples);

    public abstract void addMetric(String name, double value, Unit<?> unit, Dimension... dimensions);

    /**
     * Ends the container; what it recorded is then complete.
     */
    public abstract void close();
}

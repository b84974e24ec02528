/*
 * Metrics for the tests that keep only levels and plain metrics, each name mapped to its last
 * value; counts and times are dropped and close does nothing. newMetrics answers this same object,
 * so values recorded on any child group land in the same two maps the tests read.
 */
package com.amazon.coral.client;

import com.amazon.coral.metrics.Group;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.helper.Dimension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.measure.unit.Unit;

/**
 * Metrics for the client tests: keep the last level and the last metric of each name; its groups
 * are itself.
 */
public class RecordingMetrics extends Metrics {
    /**
     * Concurrent maps, as values may be recorded from threads other than the test's.
     */
    public final Map<String, Double> levels = new ConcurrentHashMap<>();
    public final Map<String, Double> metrics = new ConcurrentHashMap<>();

    @Override
    public Metrics newMetrics(Group group) {
        return this;
    }

    @Override
    public void addCount(String name, double value, Unit<?> unit, int samples) {
    }

    @Override
    public void addTime(String name, double value, Unit<?> unit) {
    }

    @Override
    public void addLevel(String name, double value, Unit<?> unit, int samples) {
        levels.put(name, value);
    }

    @Override
    public void addMetric(String name, double value, Unit<?> unit, Dimension... dimensions) {
        metrics.put(name, value);
    }

    @Override
    public void close() {
    }
}

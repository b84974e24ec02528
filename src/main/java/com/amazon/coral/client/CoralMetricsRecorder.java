/*
 * Adapts a Metrics instance to the retry MetricsRecorder interface. Every value is recorded with
 * unit ONE, and once setDimension has been called, each later metric is tagged with that single
 * dimension.
 */
package com.amazon.coral.client;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.helper.Dimension;
import com.amazon.coral.retry.MetricsRecorder;

import javax.measure.unit.Unit;

public class CoralMetricsRecorder implements MetricsRecorder {
    private final Metrics metrics;
    private Dimension dimension;

    public CoralMetricsRecorder(Metrics metrics) {
        this.metrics = metrics;
    }

    @Override
    public void setDimension(String name, String value) {
        // Each call replaces the previous dimension, so only the most recent name/value pair is
        // attached to later metrics.
        dimension = new Dimension(name, value);
    }

    @Override
    public void addMetric(String name, double value) {
        if (dimension != null) {
            metrics.addMetric(name, value, Unit.ONE, dimension);
        } else {
            metrics.addMetric(name, value, Unit.ONE);
        }
    }

    @Override
    public void close() {
        metrics.close();
    }
}

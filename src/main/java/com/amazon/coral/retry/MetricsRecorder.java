package com.amazon.coral.retry;

/**
 * Where retry strategies record their metrics.
 */
public interface MetricsRecorder {

    void setDimension(String name, String value);

    void addMetric(String name, double value);

    void close();
}

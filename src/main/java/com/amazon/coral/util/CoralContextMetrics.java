package com.amazon.coral.util;

import com.amazon.coral.metrics.Metrics;

/**
 * The metrics of the work the current thread does, such as the service request it handles, so
 * that calls it makes can record into them.
 */
public final class CoralContextMetrics {
  private static final CoralContextMetrics INSTANCE = new CoralContextMetrics();

  private final ThreadLocal<Metrics> metrics = new ThreadLocal<>();

  private CoralContextMetrics() {
  }

  public static CoralContextMetrics getAccess() {
    return INSTANCE;
  }

  /**
   * @return the current thread's metrics, or null
   */
  public Metrics getMetrics() {
    return metrics.get();
  }

  /**
   * Sets the current thread's metrics; null clears them.
   */
  public void setMetrics(Metrics value) {
    if (value == null) {
      metrics.remove();
    } else {
      metrics.set(value);
    }
  }
}

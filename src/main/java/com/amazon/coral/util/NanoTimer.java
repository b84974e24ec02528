package com.amazon.coral.util;

/**
 * A duration measured from a start time, both in {@link System#nanoTime()} nanoseconds.
 */
public final class NanoTimer {
  private final long duration;
  private final long start;

  /**
   * Starts now.
   */
  public NanoTimer(final long durationNanos) {
    this(durationNanos, System.nanoTime());
  }

  public NanoTimer(final long durationNanos, final long startNanos) {
    this.duration = durationNanos;
    this.start = startNanos;
  }

  /**
   * @return start plus duration, kept at Long.MAX_VALUE when the sum would overflow
   */
  public long getDeadline() {
    final long deadline = start + duration;
    return duration > 0 && deadline < start ? Long.MAX_VALUE : deadline;
  }

  /**
   * @return nanoseconds until the deadline; negative once it has passed
   */
  public long getRemainingTime() {
    final long elapsed = System.nanoTime() - start;
    final long remaining = duration - elapsed;
    // Only a start in the future with a huge duration can overflow.
    return elapsed < 0 && remaining < 0 ? Long.MAX_VALUE : remaining;
  }

  public long getDuration() {
    return duration;
  }
}

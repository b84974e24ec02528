/*
 * Hands out threads whose names end in a counter shared by all threads of this factory, so names
 * stay distinct even when threads are created concurrently.
 */
package com.amazon.coral.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named {@code <name>-<n>}, daemon or not.
 */
public class CoralThreadFactory implements ThreadFactory {
  private final String name;
  private final boolean daemon;
  private final AtomicInteger count = new AtomicInteger();

  public CoralThreadFactory(String name, boolean daemon) {
    this.name = name;
    this.daemon = daemon;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    // incrementAndGet starts at 1, so a factory named "worker" makes "worker-1", then "worker-2",
    // and so on.
    Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
    thread.setDaemon(daemon);
    return thread;
  }
}

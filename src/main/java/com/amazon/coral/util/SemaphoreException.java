package com.amazon.coral.util;

/**
 * An {@link AsyncSemaphore} has no permit and no room left in its queue.
 */
public class SemaphoreException extends Exception {
  private static final long serialVersionUID = 1L;

  public SemaphoreException(String message) {
    super(message);
  }
}

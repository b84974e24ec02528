package com.amazon.coral.util;

import com.amazon.coral.service.Continuation;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A semaphore that never blocks: a permit is handed to a continuation, at once when one is free,
 * else when a holder releases one. Waiting continuations are queued in order, up to a limit.
 */
public class AsyncSemaphore {
  private final int maxPermits;
  private final int maxQueueSize;
  private final Queue<Continuation<Void>> queue = new ArrayDeque<>();
  private int permitsOutstanding;

  public AsyncSemaphore(int maxPermits, int maxQueueSize) {
    this.maxPermits = maxPermits;
    this.maxQueueSize = maxQueueSize;
  }

  public int getMaxPermits() {
    return maxPermits;
  }

  public synchronized int getPermitsOutstanding() {
    return permitsOutstanding;
  }

  public synchronized int getQueueSize() {
    return queue.size();
  }

  /**
   * Completes the continuation once it holds a permit: now if one is free, else when one is
   * released to it.
   *
   * @throws SemaphoreException if no permit is free and the queue is full
   */
  public void aquire(Continuation<Void> continuation) throws SemaphoreException {
    synchronized (this) {
      if (permitsOutstanding >= maxPermits) {
        if (queue.size() >= maxQueueSize) {
          throw new SemaphoreException("No permit free and the queue is full");
        }
        queue.add(continuation);
        return;
      }
      permitsOutstanding++;
    }
    continuation.complete(null);
  }

  /**
   * Returns a permit: it goes to the first queued continuation, if any.
   */
  public void release() {
    Continuation<Void> next;
    synchronized (this) {
      next = queue.poll();
      if (next == null) {
        permitsOutstanding--;
        return;
      }
    }
    next.complete(null);
  }
}

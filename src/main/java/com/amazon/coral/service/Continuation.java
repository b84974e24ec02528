package com.amazon.coral.service;

/**
 * Receives the outcome of work that may finish on another thread. Exactly one of the two methods is called.
 *
 * @param <T> type of the result
 */
public interface Continuation<T> {

    void complete(T result);

    void fail(Throwable failure);
}

package com.amazon.coral.core.api;

/**
 * Generic object builder.
 *
 * Builds objects of type T.
 */
public interface Builder<T> {

    /**
     * Builds object of type T, using state supplied.
     * @return an object of type T.
     */
    T build();
}

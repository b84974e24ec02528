package com.amazon.coral.core.api;

/**
 * This is a companion of Builder: while Builder is a function which accepts no
 * arguments, and returns a value, Action is a function which accepts one argument,
 * and returns void.
 */
public interface Action<T> {
    /**
     * Takes one value and returns nothing; the counterpart of Builder.build, which takes nothing
     * and returns a value.
     */
    void apply(T value);
}

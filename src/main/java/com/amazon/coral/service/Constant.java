package com.amazon.coral.service;

/**
 * A typed key for the attributes of a {@link Job}, {@link Request} or {@link Reply}. Keys are compared by
 * identity, so two constants with the same type and description are still different keys.
 *
 * @param <T> type of the attribute stored under this key
 */
public final class Constant<T> {
    private final String description;

    public Constant(final Class<T> type, final String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}

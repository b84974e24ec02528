package com.amazon.coral.metrics.helper;

/**
 * A name and value that qualify a measurement, such as {@code ServiceName=Orders}.
 */
public final class Dimension {
    private final String name;
    private final String value;

    public Dimension(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

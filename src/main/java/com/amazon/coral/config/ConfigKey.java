package com.amazon.coral.config;

/**
 * The name under which a client's configuration is kept; assemblers name it in their errors.
 */
public class ConfigKey {
    private final String name;

    public ConfigKey(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

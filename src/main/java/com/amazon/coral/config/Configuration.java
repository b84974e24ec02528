package com.amazon.coral.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of one client feature: string values under dotted keys such as
 * {@code httpEndpoint.url}.
 */
public class Configuration {
    private final Map<String, String> values;

    public Configuration(final Map<String, String> values) {
        this.values = Map.copyOf(values);
    }

    /**
     * @return the value under the key, or null
     */
    public String get(final String key) {
        return values.get(key);
    }

    /**
     * @return the values whose keys start with {@code prefix + "."}, under the rest of their keys,
     * or null when there are none
     */
    public Map<String, String> findMap(final String prefix) {
        final Map<String, String> map = new HashMap<>();
        for (final Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().startsWith(prefix + ".")) {
                map.put(e.getKey().substring(prefix.length() + 1), e.getValue());
            }
        }
        return map.isEmpty() ? null : map;
    }
}

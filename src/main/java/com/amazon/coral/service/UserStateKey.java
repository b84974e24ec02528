/*
 * Identifies one entry of a user-state map by a class plus a string; the constructor rejects null
 * for either, so the methods below use both fields without null checks.
 */
package com.amazon.coral.service;

/**
 * A key combining a namespace and a key to uniquely identify user state.
 */
public class UserStateKey {

    private final Class<?> _namespace;
    private final String _key;

    public UserStateKey(final Class<?> namespace, final String key) {
        if (namespace == null || key == null) {
            throw new IllegalArgumentException("Both namespace and key are required.");
        }
        _namespace = namespace;
        _key = key;
    }

    public Class<?> getNamespace() {
        return _namespace;
    }

    public String getKey() {
        return _key;
    }

    @Override
    public String toString() {
        return "{" + _namespace.getCanonicalName() + "." + _key + "}";
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof UserStateKey)) {
            return false;
        }

        final UserStateKey other = (UserStateKey)obj;

        return _namespace.equals(other._namespace) && _key.equals(other._key);
    }

    @Override
    public int hashCode() {
        // Since & binds tighter than |, this takes the namespace hash's odd bits and the key
        // hash's even bits; for example, hashes 0xFF and 0xFF give 0xAA | 0x55 = 0xFF.
        return _namespace.hashCode() & 0xAAAAAAAA | _key.hashCode() & 0x55555555;
    }

}

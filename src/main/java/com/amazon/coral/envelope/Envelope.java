package com.amazon.coral.envelope;

/**
 * A value carried in serialized form, read and written as an object of a given class.
 */
public interface Envelope {

    <T> void set(Class<T> clazz, T o);

    /**
     * @return the carried value as an object of the class, or null if the envelope is empty
     */
    <T> T get(Class<T> clazz);

    /**
     * Sets the value as an object of its own class.
     */
    void set(Object o);
}

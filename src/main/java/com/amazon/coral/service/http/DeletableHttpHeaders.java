package com.amazon.coral.service.http;

/**
 * Interface for deletable {@link HttpHeaders} which extends {@link HttpHeaders} interface by adding the ability to
 * remove the header.
 */
public interface DeletableHttpHeaders extends HttpHeaders {
    /**
     * Removes any value associated with specified name.
     * It does not throw an exception even if no value exists for the specified name.
     */
    void removeHeaderValues(CharSequence name);
}

package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.value.Value;

/**
 * Container for AttributedValue for service requests.
 * 
 */
public interface Request {

    /**
     * @return Metrics (this will actually be the Request).
     */
    public Metrics getMetrics();

    /**
     * Set an attribute
     *
     * @param constant The attribute name
     * @param value The value
     */
    public <T> void setAttribute(Constant<T> constant, T value);

    /**
     * Get the given attribute's value
     *
     * @param constant The attribute name
     * @return The value stored under the given attribute name
     */
    public <T> T getAttribute(Constant<T> constant);
    
    /**
     * Returns allowable key members.
     *
     * @return constants for this instance.
     */
    Iterable<Constant<?>> getAttributeConstants();

    /**
     * Gets the value from the request.
     *
     * @return Value
     */
    public Value getValue();

    /**
     * Sets the value on the request.
     *
     * @param value Value
     */
    public void setValue(Value value);

    /**
     * Get the request ID
     *
     * @return A unique ID assigned to the request.
     */
    public CharSequence getId();

    /**
     * Get the date the Request was created with UTC epoch millis.
     *
     * @return The date of when the Request was created.
     */
    public long getDate();

    /**
     * Sets the timestamp of the request.
     *
     * @param date The date of when the Request was created.
     */
    public void setDate(long date);
    
}

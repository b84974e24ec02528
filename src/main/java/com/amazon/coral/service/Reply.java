package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.value.Value;

/**
 * Container for AttributedValue for service responses.
 * 
 */
public interface Reply {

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
     * Gets the value from the reply.
     *
     * @return Value
     */
    public Value getValue();

    /**
     * Sets the value on the reply.
     *
     * @param value Value
     */
    public void setValue(Value value);
    
    /**
     * @return Metrics (this will actually be the Reply).
     */
    public Metrics getMetrics();

    /**
     * Get the date the Reply was created with UTC epoch millis.
     *
     * @return The date of when the Reply was created.
     */
    public long getDate();

    /**
     * Sets the date the reply was created.
     *
     * @param date The date of when the Reply was created.
     */
    public void setDate(long date);

}

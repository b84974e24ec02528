package com.amazon.coral.service;

/**
 * The time by which a call must be done.
 */
public interface Deadline {

    /**
     * @return the seconds left until the deadline; zero or less once it has passed
     */
    double getSecondsRemaining();
}

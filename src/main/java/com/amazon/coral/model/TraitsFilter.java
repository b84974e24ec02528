package com.amazon.coral.model;

/**
 * Picks traits to leave out.
 */
public interface TraitsFilter {

    /**
     * @return true to drop the traits, false to keep them
     */
    boolean filter(Traits t);
}

package com.amazon.coral.model;

/**
 * A model of envelope values.
 */
public interface EnvelopeModel extends Model {
}

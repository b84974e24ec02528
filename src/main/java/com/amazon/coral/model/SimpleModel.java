package com.amazon.coral.model;

/**
 * Marker for the models of single values: numbers, strings, booleans, timestamps.
 */
public interface SimpleModel extends Model {
}

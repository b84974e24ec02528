package com.amazon.coral.model;

/**
 * A model of integer values.
 */
public interface IntegerModel extends SimpleModel {
}

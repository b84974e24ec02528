package com.amazon.coral.model;

/**
 * A model of double values.
 */
public interface DoubleModel extends SimpleModel {
}

package com.amazon.coral.model;

/**
 * A model of float values.
 */
public interface FloatModel extends SimpleModel {
}

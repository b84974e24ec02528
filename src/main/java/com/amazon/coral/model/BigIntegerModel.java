package com.amazon.coral.model;

/**
 * A model of biginteger values.
 */
public interface BigIntegerModel extends SimpleModel {
}

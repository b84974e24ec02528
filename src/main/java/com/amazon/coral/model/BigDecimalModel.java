package com.amazon.coral.model;

/**
 * A model of bigdecimal values.
 */
public interface BigDecimalModel extends SimpleModel {
}

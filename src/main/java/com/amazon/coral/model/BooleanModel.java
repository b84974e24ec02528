package com.amazon.coral.model;

/**
 * A model of boolean values.
 */
public interface BooleanModel extends SimpleModel {
}

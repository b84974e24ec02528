package com.amazon.coral.model;

/**
 * A model of long values.
 */
public interface LongModel extends SimpleModel {
}

package com.amazon.coral.model;

/**
 * A model of timestamp values.
 */
public interface TimestampModel extends SimpleModel {
}

package com.amazon.coral.model;

/**
 * A model of byte values.
 */
public interface ByteModel extends SimpleModel {
}

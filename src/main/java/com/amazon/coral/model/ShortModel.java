package com.amazon.coral.model;

/**
 * A model of short values.
 */
public interface ShortModel extends SimpleModel {
}

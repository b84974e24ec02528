package com.amazon.coral.model;

/**
 * Creates model indexes.
 */
public interface ModelIndexFactory {

    ModelIndex newModelIndex();
}

package com.amazon.coral.model;

/**
 * A model of character values.
 */
public interface CharacterModel extends SimpleModel {
}

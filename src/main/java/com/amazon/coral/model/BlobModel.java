package com.amazon.coral.model;

/**
 * A model of blob values.
 */
public interface BlobModel extends Model {
}

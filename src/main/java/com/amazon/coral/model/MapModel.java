package com.amazon.coral.model;

/**
 * A model of maps.
 */
public interface MapModel extends Model {

    ReferenceModel getKeyModel();

    ReferenceModel getValueModel();
}

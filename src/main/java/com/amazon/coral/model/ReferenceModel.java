package com.amazon.coral.model;

/**
 * A model that refers to another model by id.
 */
public interface ReferenceModel extends Model {

    /**
     * @return the id of the referred model
     */
    Model.Id getTarget();
}

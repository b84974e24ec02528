package com.amazon.coral.model;

/**
 * A model of a service.
 */
public interface ServiceModel extends Model {

    /**
     * @return the ids of the service's operations
     */
    Iterable<Model.Id> getOperations();
}

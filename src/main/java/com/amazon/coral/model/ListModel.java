package com.amazon.coral.model;

/**
 * A model of lists.
 */
public interface ListModel extends Model {

    /**
     * @return the reference to the model of the list's members
     */
    ReferenceModel getMemberModel();
}

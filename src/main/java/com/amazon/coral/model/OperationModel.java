package com.amazon.coral.model;

/**
 * A model of a service operation.
 */
public interface OperationModel extends Model {

    /**
     * @return the id of the input, {@link Model.Id#NONE} if there is none
     */
    Model.Id getInput();

    /**
     * @return the id of the output, {@link Model.Id#NONE} if there is none
     */
    Model.Id getOutput();

    /**
     * @return the ids of the errors the operation may raise
     */
    Iterable<Model.Id> getErrors();
}

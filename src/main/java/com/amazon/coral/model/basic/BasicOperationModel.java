package com.amazon.coral.model.basic;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.OperationModel;

import java.util.HashSet;

/**
 * <p>A basic OperationModel implementation.</p>
 *
 */
public class BasicOperationModel extends BasicModel implements OperationModel {
    /**
     * Input and output start as Id.NONE, so their getters never return null.
     */
    private Id input = Id.NONE;
    private Id output = Id.NONE;
    /**
     * A set, so adding the same error id twice keeps one entry.
     */
    private final HashSet<Id> errors = new HashSet<Id>();

    /**
     * {@inheritDoc}
     */
    public BasicOperationModel() {
        super(OperationModel.class);
    }

    @Override
    public Id getInput() {
        return input;
    }

    /**
     * Sets the Id of the input model for this operation model.
     * @param input id of input ModelType
     * @throws IllegalArgumentException if input is null
     */
    public void setInput(Id input) {
        if(input == null)
            throw new IllegalArgumentException();
        this.input = input;
    }

    @Override
    public Id getOutput() {
        return output;
    }

    /**
     * Sets the Id of the output model for this operation model.
     * @param output id of output ModelType
     * @throws IllegalArgumentException if output is null
     */
    public void setOutput(Id output) {
        if(output == null)
            throw new IllegalArgumentException();
        this.output = output;
    }

    @Override
    public Iterable<Id> getErrors() {
        return errors;
    }

    /**
     * Adds an exception to the set of exceptions for this operation model.
     * @param error id of the error ModelType
     * @throws IllegalArgumentException if error is null
     */
    public void addError(Id error) {
        if(error == null)
            throw new IllegalArgumentException();
        errors.add(error);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onOperationModel(this);
    }

    /**
     * {@inheritDoc}
     * <p>Compares traits, id, input, output, and error models.</p>
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if (!(o instanceof OperationModel))
            return false;

        // check input model
        OperationModel op = (OperationModel)o;
        // Input, output and errors are not part of the inherited hash. Hashes stay consistent
        // because equal models still share id and type.
        if(!getInput().equals(op.getInput()))
            return false;

        // check output model
        if(!getOutput().equals(op.getOutput()))
            return false;

        // check errors
        HashSet<Id> id0 = new HashSet<Id>();
        HashSet<Id> id1 = new HashSet<Id>();

        // Both sides are copied into sets, so the check ignores order and repeats and works for
        // any Iterable another OperationModel returns.
        for(Id id : getErrors())
            id0.add(id);
        for(Id id : op.getErrors())
            id1.add(id);

        if(!id0.equals(id1))
            return false;

        // Traits, id and type come last, from BasicModel.equals.
        return super.equals(o);
    }
}

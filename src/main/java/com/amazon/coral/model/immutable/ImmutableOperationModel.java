/*
 * Holds a frozen copy of an operation model: input and output ids are kept as given, and the error
 * ids go into an unmodifiable set, so repeats collapse and iteration follows the set. Equality
 * compares input, output, the error sets and then the superclass fields.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.OperationModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An immutable OperationModel
 *
 */
public class ImmutableOperationModel
    extends ImmutableModel
    implements OperationModel {

    private final Model.Id input;
    private final Model.Id output;
    private final Set<Model.Id> errors;

    /**
     * Create an ImmutableOperationModel.
     *
     * @param toCopy The OperationModel to be copied.
     */
    public ImmutableOperationModel(OperationModel toCopy) {
        super(toCopy);
        this.input = toCopy.getInput();
        this.output = toCopy.getOutput();

        // A fresh set detaches this model from the source's iterable; errors A, B, A become the
        // set {A, B}.
        HashSet<Model.Id> errors = new HashSet<>();
        for (Model.Id error : toCopy.getErrors()) {
            errors.add(error);
        }
        this.errors =  Collections.unmodifiableSet(errors);
    }

    @Override
    public Model.Id getInput() {
        return input;
    }

    @Override
    public Model.Id getOutput() {
        return output;
    }

    @Override
    public Iterable<Model.Id> getErrors() {
        return errors;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onOperationModel(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ImmutableOperationModel))
            return false;
        ImmutableOperationModel op = (ImmutableOperationModel)o;
        if (!getInput().equals(op.getInput()))
            return false;
        if (!getOutput().equals(op.getOutput()))
            return false;
        // Errors are compared as sets, so order and repeats do not matter; both sides are rebuilt
        // because getErrors only promises an Iterable.
        HashSet<Model.Id> id0 = new HashSet<>();
        HashSet<Model.Id> id1 = new HashSet<>();
        for (Model.Id id : getErrors()) {
            id0.add(id);
        }
        for (Model.Id id : op.getErrors()) {
            id1.add(id);
        }
        if (!id0.equals(id1))
            return false;
        return super.equals(o);
    }
}

/*
 * Copies a ServiceModel's operation ids into an unmodifiable set when it is built, so later
 * changes to the source's operations are not reflected here. Visitors are sent to onServiceModel.
 * Equality first compares operation ids as sets and only then defers to the base class comparison.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ServiceModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImmutableServiceModel extends ImmutableModel implements ServiceModel {

    private final Set<Model.Id> operations;

    public ImmutableServiceModel(ServiceModel toCopy) {
        super(toCopy);
        // Copying into a HashSet collapses duplicate ids and drops the source's order. Wrapping
        // the set afterwards keeps callers of getOperations from adding or removing ids.
        Set<Model.Id> operations = new HashSet<Model.Id>();
        for ( Model.Id operation : toCopy.getOperations() ) {
            operations.add(operation);
        }
        this.operations = Collections.unmodifiableSet(operations);
    }

    public Iterable<Model.Id> getOperations() {
        return operations;
    }

    public void accept(ModelVisitor visitor) {
        visitor.onServiceModel(this);
    }

    @Override
    public boolean equals(Object o) {
        if ( o == this ) {
            return true;
        }
        if ( ( o instanceof ImmutableServiceModel ) == false ) {
            return false;
        }
        ImmutableServiceModel s = (ImmutableServiceModel)o;
        // Both sides are copied into fresh sets so that iteration order and duplicates don't
        // affect the result; for example, operations [A, B] and [B, A, A] compare equal.
        Set<Model.Id> ids0 = new HashSet<Model.Id>();
        Set<Model.Id> ids1 = new HashSet<Model.Id>();
        for ( Model.Id id : getOperations() ) {
            ids0.add(id);
        }
        for ( Model.Id id : s.getOperations() ) {
            ids1.add(id);
        }
        if ( ids0.equals(ids1) == false ) {
            return false;
        }
        // The base class comparison is reached only once the operation ids match.
        return super.equals(s);
    }

}

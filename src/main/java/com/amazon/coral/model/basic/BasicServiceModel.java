package com.amazon.coral.model.basic;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ServiceModel;

import java.util.HashSet;

/**
 * <p>A basic ServiceModel implementation.</p>
 *
 */
public class BasicServiceModel extends BasicModel implements ServiceModel {
    /**
     * A set, so adding an operation id twice keeps one entry; iteration order is not fixed.
     */
    private final HashSet<Id> operations = new HashSet<Id>();

    /**
     * {@inheritDoc}
     */
    public BasicServiceModel() {
        super(ServiceModel.class);
    }

    @Override
    public Iterable<Id> getOperations() {
        return operations;
    }

    /**
     * Adds the operation to the list of operations associated with the service.
     * @param operation id of operation to add
     * @throws IllegalArgumentException if operation is null
     */
    public void addOperation(Id operation) {
        if(operation == null)
            throw new IllegalArgumentException();
        operations.add(operation);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onServiceModel(this);
    }

    /**
     * {@inheritDoc}
     * <p>Compares traits, id, and operations.</p>
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if (!(o instanceof ServiceModel))
            return false;

        ServiceModel s = (ServiceModel)o;
        HashSet<Id> ids0 = new HashSet<Id>();
        HashSet<Id> ids1 = new HashSet<Id>();

        // Both sides are copied into sets, so any ServiceModel matches by content, regardless of
        // order or repeats.
        for(Id id : getOperations())
            ids0.add(id);
        for(Id id : s.getOperations())
            ids1.add(id);

        if(!ids0.equals(ids1))
            return false;

        // Operations are not in the hash. It stays consistent because equal models still share id
        // and type.
        return super.equals(s);
    }
}

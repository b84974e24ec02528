/*
 * Holds a frozen copy of a reference model, adding the target id to the id, type and traits the
 * superclass copies; the list and map models wrap their member, key and value references with it.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ReferenceModel;

/**
 * An immutable ReferenceModel.
 *
 */
public class ImmutableReferenceModel
    extends ImmutableModel
    implements ReferenceModel {

    private final Model.Id target;

    /**
     * Create a new ImmutableReferenceModel.
     *
     * @param toCopy The ReferenceModel to be copied.
     */
    public ImmutableReferenceModel(ReferenceModel toCopy) {
        super(toCopy);
        this.target = toCopy.getTarget();
    }

    @Override
    public Model.Id getTarget() {
        return target;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onReferenceModel(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ImmutableReferenceModel))
            return false;
        ImmutableReferenceModel r = (ImmutableReferenceModel)o;
        // The target id is checked after the superclass fields and is not part of the inherited
        // hash.
        return super.equals(r)
                && getTarget().equals(r.getTarget());
    }
}

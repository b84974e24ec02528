/*
 * Holds a frozen copy of a list model: the superclass copies id, type and traits, and the member
 * reference is wrapped in its own ImmutableReferenceModel, so the member's description is also
 * captured at construction.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ReferenceModel;

/**
 * An immutable ListModel.
 *
 */
public class ImmutableListModel
    extends ImmutableModel
    implements ListModel {

    private final ReferenceModel member;

    /**
     * Create an ImmutableListModel.
     *
     * @param toCopy The ListModel to be copied.
     */
    public ImmutableListModel(ListModel toCopy) {
        super(toCopy);
        this.member = new ImmutableReferenceModel(toCopy.getMemberModel());
    }

    @Override
    public ReferenceModel getMemberModel() {
        return member;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onListModel(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ImmutableListModel))
            return false;
        ImmutableListModel l = (ImmutableListModel)o;
        // Member references are compared first, then the superclass compares id, type and traits;
        // the inherited hash leaves the member out, so lists differing only in member can hash
        // alike yet compare unequal.
        if (!getMemberModel().equals(l.getMemberModel()))
            return false;
        return super.equals(o);
    }

}

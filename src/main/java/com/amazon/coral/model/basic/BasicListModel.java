package com.amazon.coral.model.basic;

import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ReferenceModel;

/**
 * <p>A basic ListModel implementation.</p>
 *
 */
public class BasicListModel extends BasicModel implements ListModel {
    /**
     * Starts as the shared NONE reference, so getMemberModel never returns null, even before a
     * member is set.
     */
    private ReferenceModel member = BasicReferenceModel.NONE;

    /**
     * {@inheritDoc}
     */
    public BasicListModel() {
        super(ListModel.class);
    }

    @Override
    public ReferenceModel getMemberModel() {
        return member;
    }

    /**
     * Sets the model for the member of this list.
     * @param member member model
     * @throws IllegalArgumentException if member is null
     */
    public void setMemberModel(ReferenceModel member) {
        // Rejecting null keeps that rule, which lets equals call getMemberModel().equals without a
        // null check.
        if(member == null)
            throw new IllegalArgumentException();
        this.member = member;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onListModel(this);
    }

    /**
     * {@inheritDoc}
     * <p>Compares the traits, id, and contained member.</p>
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if (!(o instanceof ListModel))
            return false;
        ListModel l = (ListModel)o;

        // The member is checked first; traits, id and type follow in BasicModel.equals.
        if(!getMemberModel().equals(l.getMemberModel()))
            return false;

        return super.equals(o);
    }
}

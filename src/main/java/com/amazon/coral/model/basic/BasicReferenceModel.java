package com.amazon.coral.model.basic;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ReferenceModel;

/**
 * <p>A basic ReferenceModel implementation.</p>
 *
 */
public class BasicReferenceModel extends BasicModel implements ReferenceModel {

    /**
     * Constant default value for model instances, whose target is unspecified.
     */
    public static final BasicReferenceModel NONE = new BasicReferenceModel();
    /**
     * Starts at Id.NONE, so getTarget never returns null.
     */
    private Id target = Id.NONE;

    /**
     * {@inheritDoc}
     */
    public BasicReferenceModel() {
        super(ReferenceModel.class);
    }

    /**
     * Sets the target of this reference.
     * @param target id object
     * @throws IllegalArgumentException if target is null
     */
    public void setTarget(Id target) {
        // NONE is the shared default member in list and map models, so calling this on NONE
        // changes all of them.
        if(target == null)
            throw new IllegalArgumentException();
        this.target = target;
    }

    @Override
    public Id getTarget() {
        return target;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onReferenceModel(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if (!(o instanceof ReferenceModel))
            return false;

        ReferenceModel r = (ReferenceModel)o;

        // The target is compared after traits, id and type.
        return super.equals(r) && getTarget().equals(r.getTarget());
    }

    @Override
    protected int generateHash() {
        int hash = 1;
        // Uses the same 31-multiplier scheme as Objects.hash. For a base hash of 2 and a target
        // hash of 3: 31*(31*1+2)+3 = 1026.
        hash = 31 * hash + super.generateHash();
        hash = 31 * hash + getTarget().hashCode();
        
        return hash;
    }
}

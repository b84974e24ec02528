/*
 * Base class for trait objects. It holds the trait's type class, the id of the model it targets, a
 * namespace and a source. It also supplies visitor dispatch, null-defaulting helpers, equality and
 * a shallow clone. Subclasses pass these four values through the constructor and add their own
 * properties. Their equals methods compare those properties and then defer to this one, which
 * accepts a match only when target and type agree.
 */
package com.amazon.coral.model;

import java.io.Serializable;

import com.amazon.coral.model.Model.Id;

public abstract class AbstractTraits implements Traits, Cloneable, Serializable {
    private final Class<? extends Traits> type;
    private final Id target;
    private final String namespace;
    private final String source;
    
    /**
     * type is the only required argument. A null target becomes Id.NONE, a null namespace the
     * empty string and a null source "N/A", so equals and hashCode can call methods on the target
     * without null checks.
     */
    public AbstractTraits(Class<? extends Traits> type, Id target, String namespace,
            String source) {
        if (type == null) {
            throw new IllegalArgumentException("type cannot be null");
        }
        this.type = type;
        this.target = nullToDefault(target, Id.NONE);        
        this.namespace = nullToEmpty(namespace);
        this.source = nullToDefault(source, "N/A");
    }

    @Override
    public void accept(TraitsVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public Class<? extends Traits> getTraitsType() {
        return type;
    }
    
    @Override
    public Id getTarget() {
        return target;
    }
    
    @Override
    public String getNamespace() {
        return namespace;
    }
    
    @Override
    public String getSource() {
        return source;
    }

    protected String nullToEmpty(String value) {
        return nullToDefault(value, "");
    }

    protected <T> T nullToDefault(T value, T defaultValue) {
        return (value == null) ? defaultValue : value;
    }

    /**
     * Namespace and source take no part in equality, so traits of one type on the same target
     * compare equal wherever they were declared. hashCode sums the hashes of the same two values
     * to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AbstractTraits)) {
            return false;
        }
        AbstractTraits t = (AbstractTraits)o;
        if (!getTarget().equals(t.getTarget())) {
            return false;
        }
        if (!getTraitsType().equals(t.getTraitsType())) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        return getTarget().hashCode() + type.hashCode();
    }
    
    @Override
    public AbstractTraits clone() {
        try {
            return (AbstractTraits)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}

package com.amazon.coral.model.basic;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>A basic StructureModel implementation.</p>
 *
 */
public class BasicStructureModel extends BasicModel implements StructureModel {
    /**
     * The LinkedHashMap keeps members in insertion order, which equals depends on.
     */
    private final Map<String, ReferenceModel> members = new LinkedHashMap<String, ReferenceModel>();
    private Id parent = Id.NONE;
    /**
     * Structures are concrete unless setConcrete(false) is called.
     */
    private boolean concrete = true;

    /**
     * {@inheritDoc}
     */
    public BasicStructureModel() {
        super(StructureModel.class);
    }

    @Override
    public boolean isConcrete() {
        return concrete;
    }

    /**
     * Sets whether this structure model is concrete or is abstract, and returns the initial value.
     * @param concrete true iff this structure model is concrete
     * @return the previous notion of whether this model was concrete
     */
    public boolean setConcrete(boolean concrete) {
        boolean b = this.concrete;
        this.concrete = concrete;
        return b;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Iterable<CharSequence> getMemberNames() {
        // The raw type lets the String key set be returned as CharSequence names. It is a live
        // view of members.
        Iterable ret = members.keySet();
        return ret;
    }

    @Override
    public ReferenceModel getMemberModel(CharSequence name) {
        // Lookup goes through toString, so any CharSequence with the same characters finds the
        // member. An unknown name returns null, and a null name throws NullPointerException.
        return members.get(name.toString());
    }

    /**
     * Sets the member model for the member with the specified name.
     * @param name of member
     * @param member model
     * @throws IllegalArgumentException if name or member is null, or the name is already used
     */
    public void setMemberModel(CharSequence name, ReferenceModel member) {
        if(name == null)
            throw new IllegalArgumentException();
        if(member == null)
            throw new IllegalArgumentException();

        String nameStr = name.toString();

        // Null members are refused, so a non-null get means the name is already taken. Each name
        // can be set only once.
        if(members.get(nameStr) != null)
            throw new IllegalArgumentException("Duplicated member name: " + name + " for model: " + getId());

        members.put(nameStr, member);
    }

    @Override
    public Id getParent() {
        return parent;
    }

    /**
     * Sets the parent model of this structure model.
     * @param parent id of parent
     * @throws IllegalArgumentException if parent is null
     */
    public void setParent(Id parent) {
        if(parent == null)
            throw new IllegalArgumentException();
        this.parent = parent;
    }

    @Override
    public void accept(ModelVisitor visitor) {
        visitor.onStructureModel(this);
    }

    /**
     * {@inheritDoc}
     * <p>Compares traits, id, parent, and member models, including association names.</p>
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if (!(o instanceof StructureModel))
            return false;

        StructureModel s = (StructureModel)o;

        if(isConcrete() != s.isConcrete())
            return false;

        if(!getParent().equals(s.getParent()))
            return false;

        // Both name lists are walked in step, so members must appear in the same order. The other
        // side's iterator is only advanced; names are taken from this side and looked up on both.
        Iterator<CharSequence> i = getMemberNames().iterator();
        Iterator<CharSequence> j = s.getMemberNames().iterator();
        while(i.hasNext() && j.hasNext()) {
            j.next();
            CharSequence name = i.next();
            // A name missing from the other structure gives null there, so the comparison fails.
            if(!getMemberModel(name).equals(s.getMemberModel(name)))
                return false;
        }

        // A leftover name on either side means the member counts differ.
        if(i.hasNext() || j.hasNext())
            return false;

        return super.equals(o);
    }

    @Override
    protected int generateHash() {
        // The members map hash ignores order. Parent is not part of the hash.
        return Objects.hash(super.generateHash(), isConcrete(), members.hashCode());
    }
}

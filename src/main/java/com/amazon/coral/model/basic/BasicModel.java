package com.amazon.coral.model.basic;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.TraitsVisitor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>A basic Model implementation.</p>
 *
 */
public abstract class BasicModel implements Model {
    private final Class<? extends Model> type;
    /**
     * Holds one traits object per traits type; setting a second of the same type replaces the
     * first.
     */
    private final HashMap<Class<? extends Traits>, Traits> traits = new HashMap<Class<? extends Traits>, Traits>();
    private Id id = Id.NONE;
    /**
     * Cached result of hashCode, reused only while hashGen equals gen.
     */
    private int hashCode;
    private int hashGen;
    /**
     * gen starts at 1 and hashGen at 0, so the first hashCode call always computes.
     */
    private int gen = 1;

    /**
     * Protected constructor needed to set the type of the model.
     * @param type model type
     * @throws IllegalArgumentException if type is null
     */
    protected BasicModel(Class<? extends Model> type) {
        if(type == null)
            throw new IllegalArgumentException();
        this.type = type;
    }

    @Override
    public Class<? extends Model> getModelType() {
        return type;
    }

    /**
     * Sets the traits for this model.
     * @param trait traits object
     * @return the traits previously stored under the same traits type, or null
     * @throws IllegalArgumentException if traits are null
     */
    @SuppressWarnings("unchecked")
    public <TRAITS extends Traits> TRAITS setTraits(TRAITS trait) {
        if(trait == null)
            throw new IllegalArgumentException();

        gen++; //Invalidate the hash

        Class<? extends Traits> key = trait.getTraitsType();
        // put returns the traits stored earlier under the same type, or null if none was stored.
        // The cast is unchecked and holds only if each stored value's class matches its key.
        return (TRAITS)traits.put(key, trait);
    }

    @Override
    public Map<Class<? extends Traits>, Traits> getAllTraits() {
        // Read-only view over the live map, so later setTraits calls show through it.
        return Collections.unmodifiableMap(traits);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <TRAITS extends Traits> TRAITS getTraits(Class<TRAITS> type) {
        if(type == null)
            throw new IllegalArgumentException();
        return (TRAITS)traits.get(type);
    }

    @Override
    public void accept(TraitsVisitor visitor) {
        if(visitor == null)
            throw new IllegalArgumentException();

        // Visit order follows HashMap iteration and is not fixed.
        for(Traits tr : traits.values()) {
            tr.accept(visitor);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Id getId() {
        return id;
    }

    /**
     * Sets the Id of this model.
     * @param id object
     * @throws IllegalArgumentException if id is null
     */
    public void setId(Id id) {
        if(id == null)
            throw new IllegalArgumentException();

        gen++; //Invalidate the hash
        this.id = id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;

        // Reads the other model's traits field directly, so only BasicModel instances can be equal
        // here.
        if ( !(o instanceof BasicModel) )
            return false;

        BasicModel m = (BasicModel)o;

        if(!getId().equals(m.getId()))
            return false;

        if(!getModelType().equals(m.getModelType()))
            return false;

        // Traits types listed in TraitsHelper.isExcluded are ignored on both sides.
        if(!TraitsHelper.compareTraits(traits, m.traits))
            return false;

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public int hashCode() {
        // Recomputed only after setId or setTraits has moved gen past hashGen.
        if(hashGen == gen)
            return this.hashCode;
        this.hashCode = generateHash();
        this.hashGen = gen;
        return this.hashCode;
    }

    /**
     * Subclasses may extend this. Traits are left out, so models that differ only in excluded
     * traits still share a hash.
     */
    protected int generateHash() {
        //Traits are not included in the hash code right now
        return Objects.hash(getId(), getModelType());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getModelType().getSimpleName() + " " + getId();
    }
}

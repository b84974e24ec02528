/*
 * Base for the immutable models: its constructor snapshots a source model's type, id and traits
 * and fixes the hash once, so each subclass calls it before copying its own fields. Equality
 * compares id, type and traits; subclasses check their extra fields first and then delegate here.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.TraitsVisitor;
import com.amazon.coral.model.basic.TraitsHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An immutable Model.
 *
 */
abstract class ImmutableModel
    implements Model {

    private final Class<? extends Model> type;
    /**
     * Filled from the source's traits by putAll, so later additions to the source's trait map are
     * not seen here; callers only receive an unmodifiable view of it.
     */
    private final HashMap<Class<? extends Traits>, Traits> traits = new HashMap<>();
    private final Id id;
    private final int hash;

    /**
     * Create an ImmutableModel.
     *
     * @param toCopy The model to copy.
     */
    protected ImmutableModel(Model toCopy) {
        this.type = toCopy.getModelType();
        this.id = toCopy.getId();
        this.traits.putAll(toCopy.getAllTraits());
        // Hash comes from type, traits and id only and is computed once; hashCode is final, so
        // subclass fields never enter it.
        this.hash = Objects.hash(type, traits, id);
    }

    @Override
    public Class<? extends Model> getModelType() {
        return type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <TRAITS extends Traits> TRAITS getTraits(Class<TRAITS> clazz) {
        if (clazz == null)
            throw new IllegalArgumentException();
        // Lookup is by the exact class key, so a trait stored under another class is not found and
        // null comes back.
        return (TRAITS)traits.get(clazz);
    }

    @Override
    public Map<Class<? extends Traits>, Traits> getAllTraits() {
        return Collections.unmodifiableMap(traits);
    }

    @Override
    public Id getId() {
        return id;
    }

    @Override
    public void accept(TraitsVisitor visitor) {
        if (visitor == null)
            throw new IllegalArgumentException();
        for (Traits trait :traits.values()) {
            trait.accept(visitor);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ImmutableModel))
            return false;
        ImmutableModel m = (ImmutableModel)o;
        if (!getId().equals(m.getId()))
            return false;
        if (!getModelType().equals(m.getModelType()))
            return false;
        return TraitsHelper.compareTraits(traits, m.traits);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return getModelType().getSimpleName() + " " + getId();
    }

}

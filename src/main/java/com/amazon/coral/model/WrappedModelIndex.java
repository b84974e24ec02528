/*
 * Forwards each of the four ModelIndex methods unchanged to a wrapped index of type T. A subclass
 * can keep the typed index for its own lookups while callers still see a plain ModelIndex.
 */
package com.amazon.coral.model;

/**
 * A model index that delegates to another one; subclasses add lookups over it.
 */
public class WrappedModelIndex<T extends ModelIndex> implements ModelIndex {
    private static final long serialVersionUID = 1L;

    private final T index;

    public WrappedModelIndex(T index) {
        this.index = index;
    }

    @Override
    public Iterable<Model.Id> getModels() {
        return index.getModels();
    }

    @Override
    public Iterable<Model.Id> getModels(Class<? extends Model> type) {
        return index.getModels(type);
    }

    @Override
    public Model getModel(Model.Id id) {
        return index.getModel(id);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        index.accept(visitor);
    }
}

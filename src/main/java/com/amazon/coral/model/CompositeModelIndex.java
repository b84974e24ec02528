package com.amazon.coral.model;

import com.amazon.coral.model.basic.BasicModelIndex;

import java.util.HashMap;
import java.util.Map;

/**
 * The union of several model indexes. A model id defined by two indexes with unequal models is a
 * conflict.
 */
public class CompositeModelIndex implements ModelIndex {
    private static final long serialVersionUID = 1L;

    private final BasicModelIndex models = new BasicModelIndex();
    /**
     * The index each model came from, so that a conflict can name both indexes.
     */
    private final transient Map<Model.Id, ModelIndex> origins = new HashMap<>();

    /**
     * Adds every model of the given indexes.
     *
     * @throws DuplicateIdException on a conflict, with both indexes set
     */
    protected void compose(final ModelIndex... indexes) {
        for (final ModelIndex index : indexes) {
            for (final Model.Id id : index.getModels()) {
                try {
                    models.addModel(index.getModel(id));
                } catch (DuplicateIdException e) {
                    throw new DuplicateIdException(e.getMessage(), e.newModel, index, e.conflictingModel,
                            origins.get(id));
                }
                origins.putIfAbsent(id, index);
            }
        }
    }

    @Override
    public Iterable<Model.Id> getModels() {
        return models.getModels();
    }

    @Override
    public Iterable<Model.Id> getModels(final Class<? extends Model> type) {
        return models.getModels(type);
    }

    @Override
    public Model getModel(final Model.Id id) {
        return models.getModel(id);
    }

    @Override
    public void accept(final ModelVisitor visitor) {
        models.accept(visitor);
    }
}

package com.amazon.coral.model;

import java.io.Serializable;

/**
 * A set of models, looked up by id.
 */
public interface ModelIndex extends Serializable {

    Iterable<Model.Id> getModels();

    /**
     * @return the ids of the models that are instances of the given type
     */
    Iterable<Model.Id> getModels(Class<? extends Model> type);

    /**
     * @return the model, null if absent
     */
    Model getModel(Model.Id id);

    /**
     * Calls {@code onBegin}, visits every model, then calls {@code onEnd}.
     */
    void accept(ModelVisitor visitor);
}

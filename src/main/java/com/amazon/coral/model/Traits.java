package com.amazon.coral.model;

/**
 * Data attached to a model, one instance per traits type.
 */
public interface Traits {

    /**
     * @return the type under which the traits are stored on a model
     */
    Class<? extends Traits> getTraitsType();

    Model.Id getTarget();

    String getNamespace();

    String getSource();

    void accept(TraitsVisitor visitor);
}

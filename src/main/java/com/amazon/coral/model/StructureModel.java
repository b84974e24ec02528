package com.amazon.coral.model;

/**
 * A model of a structure of named members.
 */
public interface StructureModel extends Model {

    boolean isConcrete();

    Iterable<CharSequence> getMemberNames();

    /**
     * @return the reference to the member's model, null if there is no such member
     */
    ReferenceModel getMemberModel(CharSequence name);

    /**
     * @return the id of the parent structure, {@link Model.Id#NONE} for a root
     */
    Model.Id getParent();
}

package com.amazon.coral.model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Provides indexing for querying model hierarchies.
 */
public class HierarchyIndex extends WrappedModelIndex<ModelIndex> {

    /**
     * Maps each structure model's id to itself plus every ancestor reached through getParent().
     * Ids of models that aren't structures get no entry.
     */
    private final Map<Model.Id, Set<Model.Id>> assignmentMap =
            new HashMap<Model.Id, Set<Model.Id>>();

    public HierarchyIndex(final ModelIndex index) {
        super(index);
        for (final Model.Id id : index.getModels(Model.class)) {
            final Model model = index.getModel(id);
            final Set<Model.Id> assignmentSet = createAssignmentSet(index, model);
            if (assignmentSet != null) {
                this.assignmentMap.put(id, assignmentSet);
            }
        }
    }

    /**
     * Returns true if assigning <code>from</code> to a "location" of <code>to</code> would be
     * valid (ie <code>from</code> is <code>to</code> or below it in the hierarchy).
     *
     * @param to
     *            the id of the superset of <code>from</code>.
     * @param from
     *            id of object to be assigned.
     * @return true if from is a subset of to.
     */
    public boolean isAssignable(final Model.Id to, final Model.Id from) {
        if (to == null) {
            throw new IllegalArgumentException();
        }
        if (from == null) {
            throw new IllegalArgumentException();
        }
        // Equal ids are assignable even when neither id is in the map.
        if (to.equals(from)) {
            return true;
        }
        // No entry means from is not a structure model, so nothing but itself is assignable.
        final Set<Model.Id> assignmentSet = this.assignmentMap.get(from);
        if (assignmentSet == null) {
            return false;
        }
        return assignmentSet.contains(to);
    }

    private static Set<Model.Id> createAssignmentSet(final ModelIndex index, final Model model) {
        if (model instanceof StructureModel) {
            return createAssignmentSet(index, (StructureModel) model);
        } else {
            return null;
        }
    }

    /**
     * Walks the parent chain from the model upward. It stops on a null parent or Model.Id.NONE.
     * Every parent found is cast to StructureModel.
     */
    private static Set<Model.Id>
            createAssignmentSet(final ModelIndex index, final StructureModel model) {
        // Insertion order keeps the chain ordered from the model itself to its top ancestor.
        final Set<Model.Id> assignable = new LinkedHashSet<Model.Id>();
        StructureModel nextModel = model;
        Model.Id nextId = model.getId();
        while (true) {
            assignable.add(nextId);
            nextId = nextModel.getParent();
            if (nextId == null || Model.Id.NONE.equals(nextId)) {
                break;
            }
            nextModel = (StructureModel) index.getModel(nextId);
        }
        return assignable;
    }

}

package com.amazon.coral.model.immutable;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.StructureModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * An immutable ModelIndex.
 *
 */
public class ImmutableModelIndex
    implements ModelIndex {

    private final HashMap<Model.Id, Model> models = new HashMap<>();
    private final HashMap<Model.Id, Set<Model>> ancestry = new HashMap<>();
    private final int hashCode;

    /**
     * Create a new ImmutableModelIndex.
     *
     * @param toCopy The ModelIndex to be copied.
     */
    public ImmutableModelIndex(ModelIndex toCopy) {
        // Every visited model is copied. If two share an id, the one added later replaces the
        // earlier one in models.
        ImmutableModelGenerator generator = new ImmutableModelGenerator();
        toCopy.accept(generator);
        // All models go in first, so each structure's ancestry can be walked whatever the order.
        for (Model immutableModel : generator.getModels()) {
            models.put(immutableModel.getId(), immutableModel);
        }
        for (Model immutableModel : generator.getModels()) {
            addModel(immutableModel);
        }
        // Taken after all models are added; models is never changed afterwards, so the value stays
        // valid.
        this.hashCode = models.hashCode();
    }

    @Override
    public Iterable<Model.Id> getModels() {
        return Collections.unmodifiableCollection(models.keySet());
    }

    @Override
    public Iterable<Model.Id> getModels(Class<? extends Model> modelType) {
        if (modelType == null)
            throw new IllegalArgumentException();

        // A new set is built on each call. isInstance also matches subtypes of modelType.
        HashSet<Model.Id> ids = new HashSet<>();
        for (Model model: models.values()) {
            if (modelType.isInstance(model)) {
                ids.add(model.getId());
            }
        }
        return ids;
    }

    @Override
    public Model getModel(Model.Id id) {
        return models.get(id);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        if (visitor == null)
            throw new IllegalArgumentException();

        // Models are visited in HashMap order, not insertion order.
        visitor.onBegin(this);
        for (Model model : models.values()) {
            model.accept(visitor);
        }
        visitor.onEnd(this);
    }

    /*
     * Add a Model to this index.
     *
     * @param model The Model to be added.
     */
    private void addModel(Model model) {
        Model.Id id = model.getId();
        models.put(id, model);

        // Track what models are compatible with a given id
        if (model instanceof StructureModel) {
            StructureModel sm = (StructureModel)model;
            Model.Id parentId = id;
            // The walk starts at the structure's own id, so a structure is always compatible with
            // itself. Each ancestor up to Id.NONE gets the model added.
            while (!Model.Id.NONE.equals(parentId)) {
                Set<Model> compatibleModels = ancestry.get(parentId);
                if (compatibleModels == null) {
                    compatibleModels = new HashSet<>();
                    ancestry.put(parentId, compatibleModels);
                }
    
                // don't allow loops - traits should take care of this
                if (compatibleModels.contains(model))
                    break;

                compatibleModels.add(model);
                // A missing parent leaves parentId the same and the next pass breaks. A parent id
                // naming a non-structure model throws ClassCastException.
                sm = (StructureModel)this.getModel(parentId);
                if (sm != null)
                    parentId = sm.getParent();
            }
        }
    }

    /**
     * Get the Models which are compatible to the specified StructureModel Id.
     *
     * @param id The StructureModel Id.
     *
     * @return A Set of Models which are compatible with the specified Id.
     */
    public Set<Model> getCompatibleModels(Model.Id id) {
        Set<Model> result = ancestry.get(id);
        if (result == null) {
            // For a known id this returns the index's own set, not a copy.
            result = Collections.EMPTY_SET;
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ImmutableModelIndex))
            return false;
        ImmutableModelIndex m = (ImmutableModelIndex)o;
        // Only models are compared; ancestry is derived from them.
        return models.equals(m.models);
    }

    @Override
    public final int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return models.values().toString();
    }
}

/*
 * Keeps models keyed by their Id and lets callers list ids, look up a model by id, list the ids of
 * one model type, and walk every model with a visitor between onBegin and onEnd. addModel refuses
 * a second model under a held Id unless it equals the held one. Id lists by type are cached under
 * the type's class name, and each successful addition clears that cache. Both equals and hashCode
 * work on the id-to-model map, and the hash is cached until addModel bumps a generation counter.
 */
package com.amazon.coral.model.basic;

import com.amazon.coral.model.DuplicateIdException;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>A basic ModelIndex implementation.</p>
 *
 */
public class BasicModelIndex implements ModelIndex {
    private final HashMap<Model.Id, Model> models = new HashMap<Model.Id, Model>();
    private int hash;
    /**
     * hashGen starts below gen, so the first hashCode call always computes the hash.
     */
    private int hashGen = 0;
    private int gen = 1;
    
    // Ids per model type name; cleared whenever a model is added
    private final ConcurrentHashMap<String, Collection<Model.Id>> cache_getModels
        = new ConcurrentHashMap<String, Collection<Model.Id>>(16, 0.75f, 1);

    @Override
    public Iterable<Model.Id> getModels() {
        return Collections.unmodifiableCollection(models.keySet());
    }
    
    @Override
    public Iterable<Model.Id> getModels(Class<? extends Model> modelType) {
        if (modelType == null) {
            throw new IllegalArgumentException();
        }
        
        // A cache hit returns the same unmodifiable list built by an earlier call for this type
        // name.
        final Collection<Model.Id> cachedIds = cache_getModels.get(modelType.getName());
        if (cachedIds != null) {
            return cachedIds;
        }
        
        final Set<Model.Id> idSet = new HashSet<Model.Id>();
        for (final Model model : models.values()) {
            // isInstance also matches subtypes, so asking for ListModel.class returns the ids of
            // BasicListModel instances.
            if (modelType.isInstance(model)) {
                idSet.add(model.getId());
            }
        }
        final Collection<Model.Id> ids = Collections.unmodifiableCollection(new ArrayList<Model.Id>(idSet));
        cache_getModels.put(modelType.getName(), ids);
        return ids;
    }

    @Override
    public Model getModel(Model.Id id) {
        return models.get(id);
    }

    @Override
    public void accept(ModelVisitor visitor) {
        if(visitor == null)
            throw new IllegalArgumentException();

        visitor.onBegin(this);
        for(Model m : models.values()) {
            m.accept(visitor);
        }
        visitor.onEnd(this);
    }

    public void addModel(Model newModel) {
        gen++; //Invalidate hash in case additions were made after a call to hashCode()

        final Model.Id newModelId = newModel.getId();
        // A model equal to the one already held is accepted, and put below replaces the stored
        // instance with it.
        if (models.containsKey(newModelId)) {
            final Model conflictingModel = models.get(newModelId);
            if (!conflictingModel.equals(newModel)) {
                // this is a conflict
                final Model.Id conflictingId = conflictingModel.getId();
                final String conflictingIdShapeName = conflictingId.getName();
                // The namespace is taken to end with one separator character, if it has any.
                String conflictingIdAssemblyName = conflictingId.getNamespace();
                // drop the trailing namespace separator
                conflictingIdAssemblyName = conflictingIdAssemblyName.substring(0, Math.max(0, conflictingIdAssemblyName.length() - 1));

                final String message = "Model conflict discovered on shape " + conflictingIdShapeName + " in assembly "
                        + conflictingIdAssemblyName;
                
                throw new DuplicateIdException(message, newModel, null, conflictingModel, null);
            }
        }
        models.put(newModelId, newModel);
        // Runs only after a successful put, so the next getModels(type) call rebuilds the list and
        // sees the new model.
        cache_getModels.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;

        if ( !(o instanceof ModelIndex) )
            return false;

        ModelIndex m = (ModelIndex)o;

        // Each id of the other index must map to an equal model here; counting them and comparing
        // the count with our size then rules out extra models on either side.
        int i = 0;
        for(Model.Id id : m.getModels()) {
            Model model = getModel(id);
            if(model == null)
                return false;
            if(!model.equals(m.getModel(id)))
                return false;
            i++;
        }

        if(models.size() != i)
            return false;

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final public int hashCode() {
        if(hashGen == gen)
            return this.hash;
        // Recomputed only after addModel has bumped gen; changes made inside a held model do not
        // trigger a recompute.
        this.hash = models.hashCode();
        this.hashGen = gen;
        return this.hash;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return models.values().toString();
    }
}

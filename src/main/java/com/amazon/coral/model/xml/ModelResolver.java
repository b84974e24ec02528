package com.amazon.coral.model.xml;

import com.amazon.coral.model.AbstractTraits;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndexFactoryException;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.Traits;
import com.amazon.coral.model.basic.BasicModel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Parses retrieved definition elements process them into concrete models, and attach traits to models.
 */
class ModelResolver {

    /**
     * Keyed by model id. A second, different model instance under an id already present is
     * rejected in doResolve.
     */
    private final HashMap<Model.Id, Model> resolved = new HashMap<>();

    /**
     * Attaches each of the given traits to its already resolved target model.
     *
     * @param pendingTraitsSet Presumably, pending traits that have not been set to any model.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void resolveTraits(Set<Traits> pendingTraitsSet) {
        // Try apply each loaded trait to it's corresponding model.
        for (Traits traits : pendingTraitsSet) {
            Model.Id id = traits.getTarget();
            // A target whose namespace is exactly "#" is a shortcut. It only reaches models
            // already in resolved, so models must be resolved before their shortcut traits are
            // applied.
            if (isShortcutTraits(id)) {
                expandShortcutTraits(traits);
            } else {
                // Traits can only be attached through BasicModel. A resolved model of another
                // class fails the cast here.
                BasicModel model = (BasicModel) this.resolved.get(id);
                //If there is no model defined with that traits
                if (model == null) {
                    throw new ModelIndexFactoryException("No model was defined for " + id + " @" + traits.getSource());
                }

                Traits previousTraits = model.setTraits(traits);
                // Re-applying the same traits instance, or an equal one, is accepted. Only a
                // differing earlier value counts as a duplicate.
                if ((previousTraits != null) && (previousTraits != traits) &&
                        (!previousTraits.equals(traits))) {
                    throw new ModelIndexFactoryException("Duplicate traits defined for " + id +
                            " @" + traits.getSource() + " and @" + previousTraits.getSource());
                }
            }
        }
    }

    /**
     * Resolve the models.
     *
     * @param pendingModels presumably, the models that have not been set into the index.
     */
    public void resolveModels(Set<Model> pendingModels) {
        int previousResolvedCount;

        // Repeat until a pass adds no new resolved models.
        do {
            HashSet<Model> willResolve = new HashSet<>();

            // The loop stops once a whole pass leaves the resolved count unchanged. Example: pass
            // 1 resolves structure S and collects member refs R1 and R2. Pass 2 resolves them and
            // the count grows by 2. Pass 3 adds nothing, so the loop ends.
            previousResolvedCount = this.resolved.size();

            for (Model model : pendingModels) {
                doResolve(model, willResolve);
            }

            // This grows the caller's set, so it must be mutable. Every pass re-runs doResolve
            // over all pending models, including ones resolved earlier.
            pendingModels.addAll(willResolve);
        } while (previousResolvedCount != this.resolved.size());
    }

    /**
     * Resolves each model and registers it in the resolved models. Referenced models that have not been
     * resolved yet are collected for a later pass.
     *
     * @param model   the model to resolve
     * @param willResolve  the collection that will be resolved subsequently.
     */
    private void doResolve(Model model, Set<Model> willResolve) {
        if (model instanceof ListModel) {
            ListModel list = (ListModel) model;
            Model target = list.getMemberModel();
            // Only the id is checked. Collected models that clash by id with another model are
            // caught by the duplicate check below.
            if (!this.resolved.containsKey(target.getId())) {
                willResolve.add(target);
            }
        }
        if (model instanceof MapModel) {
            MapModel map = (MapModel) model;
            Model key = map.getKeyModel();
            if (!this.resolved.containsKey(key.getId())) {
                willResolve.add(key);
            }
            Model value = map.getValueModel();
            if (!this.resolved.containsKey(value.getId())) {
                willResolve.add(value);
            }
        }
        if (model instanceof StructureModel) {
            StructureModel structure = (StructureModel) model;
            for (CharSequence name : structure.getMemberNames()) {
                ReferenceModel ref = structure.getMemberModel(name);
                if (!this.resolved.containsKey(ref.getId())) {
                    willResolve.add(ref);
                }
            }
        }

        Model.Id id = model.getId();

        // Comparison is by identity. Re-putting the same instance on a later pass is fine, but any
        // other instance with that id is a duplicate. The new model has already replaced the old
        // one when the exception is thrown.
        Model oldModel = this.resolved.put(id, model);

        if ((oldModel != null) && (oldModel != model)) {
            throw new ModelIndexFactoryException("Duplicate model definition found @" +
                    oldModel.getId().getSource() + " and @" + id.getSource());
        }
    }

    /** Return true if id has routed namespace "#". */
    private boolean isShortcutTraits(Model.Id id) {
        return "#".equals(id.getNamespace());
    }

    /** Expand shortcut traits to real traits. */
    private void expandShortcutTraits(Traits t) {
        // For each namespace target xx, the traits are applied to all models starting with xx#
        String targetNamespace = t.getTarget().getName() + '#';
        for (Model model : this.resolved.values()) {
            if (!model.getId().getNamespace().startsWith(targetNamespace)) {
                continue;
            }
            // clone traits and replace traits member target.
            @SuppressWarnings("unchecked")
            Class<? extends AbstractTraits> traitsClass =
                    (Class<? extends AbstractTraits>) t.getTraitsType();
            // Back up through the superclass chain to get the superclass with the "target" field.
            while (!traitsClass.equals(AbstractTraits.class)) {
                @SuppressWarnings("unchecked")
                Class<? extends AbstractTraits> parentClass =
                        (Class<? extends AbstractTraits>) traitsClass.getSuperclass();
                traitsClass = parentClass;
                if (traitsClass.equals(Object.class)) {
                    throw new IllegalStateException(t.getClass().getCanonicalName() +
                            " does not inherit from " + AbstractTraits.class.getCanonicalName());
                }
            }
            // Each matching model gets its own clone, so setting the target does not change the
            // shortcut traits or other models' copies.
            AbstractTraits newTraits = ((AbstractTraits) t).clone();
            try {
                Field targetField = traitsClass.getDeclaredField("target");
                targetField.setAccessible(true);
                targetField.set(newTraits, model.getId());
            } catch (Exception e) {
                // Reflection failures, such as a missing field or denied access, surface
                // unchecked.
                throw new RuntimeException(e);
            }
            Traits previousTraits = ((BasicModel) model).setTraits(newTraits);
            if ((previousTraits != null) && (previousTraits != newTraits) &&
                    (!previousTraits.equals(newTraits))) {
                throw new ModelIndexFactoryException("Duplicate traits defined for " + model.getId() +
                        " @" + t.getSource() + " and @" + previousTraits.getSource());
            }
        }
    }
}

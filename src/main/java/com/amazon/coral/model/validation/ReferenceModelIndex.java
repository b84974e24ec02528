/*
 * Builds a lookup, once at construction, from each member ReferenceModel to the structure, list or
 * map that declares it. The constructor walks all structures, then lists, then maps in the wrapped
 * index. getOwner answers only from that map, which is never refreshed, so models the index gains
 * later are not covered.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.WrappedModelIndex;

import java.util.HashMap;
import java.util.Map;

/**
 * Decorator for a ModelIndex that indexes ReferenceModels.
 */
public final class ReferenceModelIndex extends WrappedModelIndex<ModelIndex> {
    /**
     * Keyed by ReferenceModel equality; a later put for an equal key replaces the earlier owner,
     * so a map owner wins over a list owner, and a list owner over a structure owner.
     */
    private final Map<ReferenceModel, Model> referenceOwners = new HashMap<ReferenceModel, Model>();

    public ReferenceModelIndex(ModelIndex modelIndex) {
        // The null check has to come after super(...) because Java requires the superclass
        // constructor call to be the first statement.
        super(modelIndex);
        if (modelIndex == null) {
            throw new IllegalArgumentException();
        }

        for (Model.Id id : modelIndex.getModels(StructureModel.class)) {
            StructureModel structureModel = (StructureModel) modelIndex.getModel(id);
            for (CharSequence memberName : structureModel.getMemberNames()) {
                ReferenceModel memberModel = structureModel.getMemberModel(memberName);
                referenceOwners.put(memberModel, structureModel);
            }
        }

        for (Model.Id id : modelIndex.getModels(ListModel.class)) {
            ListModel listModel = (ListModel) modelIndex.getModel(id);
            // A list contributes one entry, its member reference; each map below contributes two,
            // its key and its value.
            referenceOwners.put(listModel.getMemberModel(), listModel);
        }

        for (Model.Id id : modelIndex.getModels(MapModel.class)) {
            MapModel mapModel = (MapModel) modelIndex.getModel(id);
            referenceOwners.put(mapModel.getKeyModel(), mapModel);
            referenceOwners.put(mapModel.getValueModel(), mapModel);
        }
    }

    /**
     * @return The {@link Model} that contains the references, or null if the
     * reference isn't part of any {@link Model}.
     */
    public Model getOwner(ReferenceModel referenceModel) {
        // HashMap.get returns null for a reference that no structure, list or map declared.
        return referenceOwners.get(referenceModel);
    }
}

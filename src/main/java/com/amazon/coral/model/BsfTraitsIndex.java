package com.amazon.coral.model;

import java.util.HashMap;

/**
 * An index for faster access to models/member models referred to by BsfTraits
 */
public class BsfTraitsIndex extends WrappedModelIndex<ModelIndex> {
    /**
     * Map from BsfTraits class name to structure models
     */
    private final HashMap<String, StructureModel> map = new HashMap<>();

    /**
     * Map of models to Map Bsf client java names to member models
     */
    private final HashMap<StructureModel, HashMap<String, Model>> memberMap = new HashMap();

    /**
     * Builds the index for an existing model index
     */
    public BsfTraitsIndex (ModelIndex index) {
        super(index);

        // Create Shape models to bsfTraits name map
        for (Model.Id id : index.getModels(StructureModel.class)) {
            StructureModel model = (StructureModel) index.getModel(id);
            BsfTraits traits = model.getTraits(BsfTraits.class);
            if (traits == null) {
                continue;
            }
            // Structures without BsfTraits are left out; if two structures share a class name, the
            // one visited last wins.
            map.put(traits.getClassName(), model);
        }

        // Create Shape models for memberTrait Bsf name map
        for (Model.Id id : index.getModels(StructureModel.class)) {
            final StructureModel model = (StructureModel) index.getModel(id);
            for (CharSequence name : model.getMemberNames()) {
                Model member = model.getMemberModel(name);
                BsfNameTraits nameTraits = member.getTraits(BsfNameTraits.class);
                // Every member of every structure must carry BsfNameTraits, or the whole index
                // fails to build.
                if (nameTraits == null) {
                    throw new IllegalArgumentException(member.getId() + " does not have any associated BsfNameTraits");
                }
                String memberName = nameTraits.getName();
                // The per-structure map is created only when a first member is seen, so a
                // structure with no members has no entry and getMemberModel returns null for it.
                HashMap<String, Model> members = memberMap.get(model);
                if (members == null) {
                    members = new HashMap<>();
                    memberMap.put(model, members);
                }
                members.put(memberName, member);
            }
        }
    }

    /**
     * Find a model for its member's Bsf client java name
     * @return
     *   The found model. Or null if not found.
     */
    public Model getMemberModel(StructureModel model, CharSequence name) {
        HashMap<String, Model> members = memberMap.get(model);
        if (members == null) {
            return null;
        }
        // String.valueOf lets any CharSequence match the String keys.
        return members.get(String.valueOf(name));
    }

    /**
     * Find a structure model for its declaring class name.
     * @return
     *   Found model. Or null if not found.
     */
    public StructureModel getModel(String className) {
        // Rejected here because HashMap itself would accept a null key and just return null.
        if (className == null) {
            throw new IllegalArgumentException();
        }
        return map.get(className);
    }
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.StructureModel;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Validates that structure model has no name collisions with any of its
 * ancestor's members.
 */
public class NoDupMemberInheritanceValidator extends AbstractModelVisitor {

    /**
     * Index from which to resolve models
     */
    private final ModelIndex index;

    /**
     * Constructs the validator
     *
     * @param index model index to resolve models
     */
    public NoDupMemberInheritanceValidator(final ModelIndex index) {
        this.index = index;
    }

    @Override
    public void onStructureModel(final StructureModel structureModel) {        
        
        // Members within an StructureModel may not have the same name.
        // A member defined in a StructureModel may not have the same name as a
        // member defined in an ancestor structure.
        StructureModel curStruct = structureModel;
        // Maps each member name to the structure that first declared it. The walk starts at the
        // visited structure and moves upward, so the stored id is always the one nearest the
        // visited structure.
        final HashMap<CharSequence, Model.Id> memberMap = new HashMap<CharSequence, Model.Id>();
        final HashSet<Model.Id> visited = new HashSet<Model.Id>();
        while (curStruct != null) {
            if (!visited.add(curStruct.getId())) {
                throw new ModelValidationException("Cyclic inheritance at " + curStruct.getId());
            }
            for (CharSequence memberName : curStruct.getMemberNames()) {
                // The same check catches a name repeated within one structure and an ancestor
                // reusing a name from below. The message names both structures.
                if (memberMap.get(memberName) != null) {
                    throw new ModelValidationException("Duplicated member field: "
                            + memberName + " from " + curStruct.getId() + " and "
                            + memberMap.get(memberName));
                }
                memberMap.put(memberName, curStruct.getId());
            }
            final Model.Id parentModelId = curStruct.getParent();
            // The walk ends at a null or NONE parent, or at a parent the index cannot resolve. A
            // resolved parent must be a StructureModel for the cast.
            curStruct = (parentModelId != null && !Model.Id.NONE.equals(parentModelId))
                ? (StructureModel) index.getModel(parentModelId) : null;
        }
    }
}

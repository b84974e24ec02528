/*
 * Checks, for each structure visited, that idx traits on its own and inherited members are either
 * absent from all of them or present on all with values forming exactly 1, 2, ..., n. onBegin
 * stores the index used to resolve parent structures, so it has to run before onStructureModel,
 * and onEnd clears it. Members are gathered up the parent chain, sorted by idx, and walked once
 * with a running counter that catches missing, non-positive, duplicate and skipped values.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.IdxTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates that IdxTraits attached to members of structure have valid values,
 * and that structures using them applies them to all members and with unique values.
 */
public final class IdxTraitsValidator extends AbstractModelVisitor {
    /**
     * Holds the index only between onBegin and onEnd; it is null outside that window, so parent
     * structures cannot be resolved then.
     */
    private ModelIndex modelIndex;

    @Override
    public void onBegin(final ModelIndex index) {
        modelIndex = index;
    }

    @Override
    public void onEnd(final ModelIndex index) {
        modelIndex = null;
    }

    @Override
    public void onStructureModel(final StructureModel structureModel) {
        boolean containsMemberIndexing = false;

        final List<ReferenceModel> sorted = new ArrayList<>();

        // Walks up the parent chain so inherited members share one idx sequence with the
        // structure's own members; each parent is cast to StructureModel.
        StructureModel current = structureModel;
        while (current != null) {
            for (final CharSequence memberName : current.getMemberNames()) {
                final ReferenceModel member = current.getMemberModel(memberName);
                sorted.add(member);
                if (member.getTraits(IdxTraits.class) != null) {
                    containsMemberIndexing = true;
                }
            }

            if (current.getParent() != Model.Id.NONE) {
                current = (StructureModel) modelIndex.getModel(current.getParent());
            } else {
                current = null;
            }
        }

        // Structures where no member up the chain carries an idx are not checked at all.
        if (!containsMemberIndexing) {
            return;
        }

        // Members without idx sort as -1, ahead of every indexed member, so the loop below reaches
        // them first and reports the missing trait.
        sorted.sort((o1, o2) -> {
            final IdxTraits trait1 = o1.getTraits(IdxTraits.class);
            int order1 = -1;
            if (trait1 != null) {
                order1 = trait1.getValue();
            }

            final IdxTraits trait2 = o2.getTraits(IdxTraits.class);
            int order2 = -1;
            if (trait2 != null) {
                order2 = trait2.getValue();
            }

            return Integer.compare(order1, order2);
        });

        // lastIdx is the last value accepted. For example, values 1,1 fail as a duplicate on the
        // second member, 1,2,4 fail at 4 naming idx 3, and 1,5 report the gap from 2 to 4.
        int lastIdx = 0;
        for (ReferenceModel member : sorted) {
            final IdxTraits trait = member.getTraits(IdxTraits.class);
            if (trait == null) {
                throw new ModelValidationException(
                    String.format("Member \"%s\" is in a structure where other members have an idx trait, but does not have an idx trait itself", member.getId()));
            }

            if (trait.getValue() <= 0) {
                throw new ModelValidationException("idx must be greater than or equal to 1, was " + trait.getValue());
            }

            // After sorting, a repeated value equals the previous one, which lastIdx still holds
            // before it is incremented.
            if (trait.getValue() == lastIdx) {
                throw new ModelValidationException(String.format("Duplicate idx value %d for member %s", trait.getValue(), member.getId()));
            }

            lastIdx++;
            if (trait.getValue() != lastIdx) {
                if (trait.getValue() - 1 == lastIdx) {
                    throw new ModelValidationException("idx must increase monotonically starting at 1 no members found for idx " + lastIdx);
                } else {
                    throw new ModelValidationException(String.format("idx must increase monotonically starting at 1, no members found for idxs between %d and %d, inclusive", lastIdx, trait.getValue() - 1));
                }
            }
        }
    }
}

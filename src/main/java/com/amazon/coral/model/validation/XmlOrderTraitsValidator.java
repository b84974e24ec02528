/*
 * Requires that XmlOrder traits on a structure's member references appear on all members or on
 * none, and that no two members share an order value. onStructureModel first runs the superclass
 * handling, then makes two passes over the members: one to count them and one to find duplicate
 * orders. onReferenceModel is overridden to do nothing, so the superclass's handling of references
 * does not run.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.XmlOrderTraits;

import java.util.HashSet;
import java.util.Set;

/**
 * We don't support partially specified XmlOrderTrait entries.  We need the order for
 * all members or none of the members.
 */
public final class XmlOrderTraitsValidator extends TraitsAttachmentRestrictionValidator {

    public XmlOrderTraitsValidator() {
        super(XmlOrderTraits.class);
    }

    @Override
    public void onStructureModel(final StructureModel model) {
        super.onStructureModel(model);
        int numberOfMembers = 0;
        int membersWithOrderTraits = 0;
        for (CharSequence memberName : model.getMemberNames()) {
            ReferenceModel member = model.getMemberModel(memberName);
            XmlOrderTraits t = member.getTraits(XmlOrderTraits.class);
            if (t != null) ++membersWithOrderTraits;
            ++numberOfMembers;
        }

        // If two of three members carry an order, this throws; a structure with no members, or
        // with no ordered members, passes because the count is 0.
        if (membersWithOrderTraits != 0 && membersWithOrderTraits != numberOfMembers) {
            throw new ModelValidationException("Structure " + model + " has partially " +
                    "specified XmlOrder traits.  Structures must either specify no XmlOrder " +
                    "traits or specify them for all members");
        }

        Set<Integer> usedOrderValues = new HashSet<Integer>();
        for (CharSequence memberName : model.getMemberNames()) {
            ReferenceModel member = model.getMemberModel(memberName);
            XmlOrderTraits t = member.getTraits(XmlOrderTraits.class);
            if (t == null) continue;
            // HashSet.add returns false for a value already present, so orders 1, 2, 2 pass the
            // first check and throw on the second 2.
            if (!usedOrderValues.add(t.getOrder())) {
                throw new ModelValidationException("Structure " + model + " has multiple " +
                        "members containing an XmlOrder trait with order = " + t.getOrder());
            }
        }
    }

    @Override
    public void onReferenceModel(final ReferenceModel model) {
        // XmlOrderTraits may be attached to ReferenceModels; no restriction is applied here.
    }
}

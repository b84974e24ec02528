package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.Traits;

/**
 * Base of the validators of member traits: each reference is handed to
 * {@link #onStructureMemberReferenceModel} when a structure owns it; a list or map member, or a
 * reference without owner, that carries the trait is reported through {@link #referenceError}.
 */
public abstract class ReferenceTraitsAttachmentRestrictionValidator extends TraitsAttachmentRestrictionValidator {
    private final ReferenceModelIndex index;

    protected ReferenceTraitsAttachmentRestrictionValidator(Class<? extends Traits> traitsClass,
            ReferenceModelIndex index) {
        super(traitsClass);
        this.index = index;
    }

    protected ReferenceModelIndex getIndex() {
        return index;
    }

    /**
     * Checks a member of a structure, whether or not it carries the trait.
     */
    public abstract void onStructureMemberReferenceModel(ReferenceModel member, StructureModel owner);

    /**
     * Reports the trait on a reference not owned by a structure; always throws.
     */
    protected void referenceError(ReferenceModel referenceModel, Model owner) {
        throw new ModelValidationException(traitsClass.getSimpleName()
                + " can only be attached to the members of a structure model. Cannot attach trait to: "
                + referenceModel + " of " + owner);
    }

    @Override
    public void onReferenceModel(ReferenceModel referenceModel) {
        final Model owner = index.getOwner(referenceModel);
        if (owner instanceof StructureModel) {
            onStructureMemberReferenceModel(referenceModel, (StructureModel) owner);
        } else if (referenceModel.getTraits(traitsClass) != null) {
            referenceError(referenceModel, owner);
        }
    }
}

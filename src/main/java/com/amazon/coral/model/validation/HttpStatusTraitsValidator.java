package com.amazon.coral.model.validation;

import com.amazon.coral.model.HttpStatusTraits;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

/**
 * This validator validates an {@link HttpStatusTraits} is only
 * applied to members of {@link StructureModel}s and where the member
 * targets a {@link IntegerModel}.
 */
public final class HttpStatusTraitsValidator extends
        ReferenceTraitsAttachmentRestrictionValidator {

    private final ModelIndex index;

    /**
     * Creates an instance for validating {@link HttpStatusTraits} usage.
     *
     * @param referenceIndex
     *            The {@link ModelIndex} to use to resolve references.
     */
    public HttpStatusTraitsValidator(
            final ReferenceModelIndex referenceIndex) {
        super(HttpStatusTraits.class, referenceIndex);
        this.index = referenceIndex;
    }

    /**
     * Only members with HttpStatusTraits are checked. The target must resolve to an integer model,
     * and no other member of the same owner may carry the trait.
     */
    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel model,
            final StructureModel owner) {
        final HttpStatusTraits traits = model
                .getTraits(HttpStatusTraits.class);
        if (traits == null) {
            return;
        }

        final Model targetModel = index.getModel(model.getTarget());
        if (!(targetModel instanceof IntegerModel)) {
            throw new ModelValidationException("HttpStatusTraits may "
                    + "only be bound to ReferenceModels which have IntegerModel "
                    + "targets.  Was bound to: " + model);
        }

        // With two annotated members, whichever is visited first throws here.
        for (final CharSequence memberName : owner.getMemberNames()) {
            final ReferenceModel memberRef = owner.getMemberModel(memberName);

            if (memberRef.equals(model)) {
                // skip 'model' itself
                continue;
            }

            // If any other member is annotated with HttpStatusTraits,
            // that is an error since only one such trait can exist.
            if (memberRef.getTraits(HttpStatusTraits.class) != null) {
                throw new ModelValidationException("More than one member of "
                        + owner + " had HttpStatusTraits attached: "
                        + model + " and " + memberRef);
            }
        }
    }
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.HttpHeaderTraits;
import com.amazon.coral.model.HttpHeadersTraits;
import com.amazon.coral.model.HttpLabelTraits;
import com.amazon.coral.model.HttpPayloadTraits;
import com.amazon.coral.model.HttpQueryStringTraits;
import com.amazon.coral.model.HttpStatusTraits;
import com.amazon.coral.model.HttpUriTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

/**
 * This validator validates an {@link HttpPayloadTraits} is only
 * applied to members of {@link StructureModel}s and where the member
 * targets a {@link StructureModel}, a {@link BlobModel} or an
 * {@link EnvelopeModel}.
 */
public final class HttpPayloadTraitsValidator extends
        ReferenceTraitsAttachmentRestrictionValidator {
    /**
     * Resolves member targets; the same index is also handed to the superclass.
     */
    private final ModelIndex index;

    /**
     * Creates an instance for validating {@link HttpPayloadTraits} usage.
     *
     * @param index
     *            The {@link ModelIndex} to use to resolve references.
     */
    public HttpPayloadTraitsValidator(final ReferenceModelIndex index) {
        super(HttpPayloadTraits.class, index);
        this.index = index;
    }

    /**
     * Runs for every structure member, but only members carrying HttpPayloadTraits are checked, so
     * everything below runs once per payload-annotated member.
     */
    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel model,
            final StructureModel ownerModel) {
        final HttpPayloadTraits traits = model.getTraits(HttpPayloadTraits.class);
        if (traits == null) {
            return;
        }

        // A target other than a structure, blob or envelope fails here, before the owner's other
        // members are inspected.
        final Model targetModel = index.getModel(model.getTarget());
        if (!(targetModel instanceof StructureModel
              || targetModel instanceof BlobModel
              || targetModel instanceof EnvelopeModel)) {
            throw new ModelValidationException("HttpPayloadTraits may only be "
                    + "bound to ReferenceModels which have targets of "
                    + "Structure or Blob type.  Was bound to: " + model);
        }

        // Members are compared by equality, so a lone payload member passes; with two payload
        // members, whichever is visited first throws.
        for (final CharSequence memberName : ownerModel.getMemberNames()) {
            final ReferenceModel memberRef = ownerModel
                    .getMemberModel(memberName);

            if (memberRef.equals(model)) {
                // skip 'model' itself
                continue;
            }

            // If any other member is annotated with HttpPayloadTraits, that is an
            // error since only one such trait can exist.
            if (memberRef.getTraits(HttpPayloadTraits.class) != null) {
                throw new ModelValidationException("More than one member of "
                        + ownerModel + " had HttpPayloadTraits attached: "
                        + model + " and " + memberRef);
            }
        }

        // The payload member passes this loop through its own HttpPayloadTraits. Every sibling
        // needs at least one of the six HTTP binding traits below, or validation fails on the
        // first sibling without one.
        for (final CharSequence memberName : ownerModel.getMemberNames()) {
            final ReferenceModel memberRef = ownerModel
                    .getMemberModel(memberName);

            // If any member is annotated with neither HttpPayloadTraits, nor
            // any other HttpXxxTraits trait, it is also an error!
            if (memberRef.getTraits(HttpPayloadTraits.class) == null
                    && memberRef.getTraits(HttpHeaderTraits.class) == null
                    && memberRef.getTraits(HttpHeadersTraits.class) == null
                    && memberRef.getTraits(HttpStatusTraits.class) == null
                    && memberRef.getTraits(HttpQueryStringTraits.class) == null
                    && memberRef.getTraits(HttpUriTraits.class) == null
                    && memberRef.getTraits(HttpLabelTraits.class) == null) {
                throw new ModelValidationException(
                                                   "In a structure containing a member with "
                                                           + "HttpPayloadTraits attached, all other members "
                                                           + "must have an HttpHeader, HttpHeaders, "
                                                           + "HttpQueryString, HttpStatus, HttpUri or HttpLabel "
                                                           + "trait attached.  No such trait exists "
                                                           + "for model: " + memberRef);
            }
        }
    }
}

/*
 * Checks structure members that carry the HttpHeadersTraits trait. Such a member must target a map
 * whose keys are strings and whose values are strings or lists of strings. Another member of the
 * same owner may not carry a headers prefix that overlaps this one's. Members without the trait
 * are ignored, and the first broken rule throws ModelValidationException.
 */
package com.amazon.coral.model.validation;

import com.google.common.base.Strings;
import com.amazon.coral.model.HttpHeadersTraits;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;

/**
 * Verifies that bindings made using a HttpHeadersTraits are valid.
 */
public final class HttpHeadersTraitsValidator extends ReferenceTraitsAttachmentRestrictionValidator {
    /**
     * Holds the same object that was passed to the superclass, kept here typed as ModelIndex for
     * target lookups.
     */
    private final ModelIndex index;

    /**
     * Constructs an HttpHeadersTraitsValidator with the given model index.
     *
     * @param referenceIndex The index to use for reference lookups during validation.
     */
    public HttpHeadersTraitsValidator(final ReferenceModelIndex referenceIndex) {
        super(HttpHeadersTraits.class, referenceIndex);
        this.index = referenceIndex;
    }

    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel model, final StructureModel owner) {
        final HttpHeadersTraits traits = model.getTraits(HttpHeadersTraits.class);

        /*
         * Nothing to do if there is no binding present.
         */
        if (traits == null) {
            return;
        }

        /*
         * Ensure that this model is bound to a map type and that its key and value types
         * are acceptable.
         */
        final Model targetModel = index.getModel(model.getTarget());
        // A null lookup result also fails this instanceof test and is reported as not bound to a
        // map.
        if (!(targetModel instanceof MapModel)) {
            throw new ModelValidationException("HttpHeadersTraits may only be bound to "
                    + "ReferenceModels which have MapModel targets.  Was bound to: " + model);
        }

        final MapModel mapModel = (MapModel) targetModel;

        final Model keyModel = index.getModel(mapModel.getKeyModel().getTarget());
        final Model valueModel = index.getModel(mapModel.getValueModel().getTarget());

        if (!(keyModel instanceof StringModel)) {
            throw new ModelValidationException("HttpHeadersTraits may only be bound to "
                    + "ReferenceModels which have MapModel targets with StringModel keys.  Was bound to: " + model);
        }

        // Runs before the prefix check, so type errors are reported first.
        validateValue(valueModel, model);

        /*
         * Check that no other member of the owner has an HttpHeadersTraits whose prefix overlaps this model's prefix.
         */
        for (final CharSequence memberName : owner.getMemberNames()) {
            final ReferenceModel memberRef = owner.getMemberModel(memberName);

            // Skips the member being validated, matched by equals.
            if (memberRef.equals(model)) {
                continue;
            }

            if (memberRef.getTraits(HttpHeadersTraits.class) == null) {
                continue;
            }

            final HttpHeadersTraits conflictingTraits = memberRef.getTraits(HttpHeadersTraits.class);

            // Null prefixes become "", and two prefixes overlap when either one starts the other,
            // compared case-sensitively. Example: "X-Meta-" and "X-Meta-Tag-" overlap, while
            // "X-A-" and "X-B-" do not. A null or empty prefix overlaps every other prefix, so it
            // passes only on the owner's sole headers member. Both members of a clashing pair
            // fail, so whichever is visited first reports it.
            if (Strings.nullToEmpty(conflictingTraits.getPrefix()).startsWith(Strings.nullToEmpty(traits.getPrefix()))
                || Strings.nullToEmpty(traits.getPrefix()).startsWith(Strings.nullToEmpty(conflictingTraits.getPrefix()))) {
                throw new ModelValidationException("HttpHeadersTraits attached to the members of "
                        + owner + " had overlapping prefixes: " + model + " and " + memberRef);
            }
        }
    }

    /**
     * Accepts a string value, or a list whose member target is a string; anything else falls
     * through to the throw.
     */
    private void validateValue(final Model valueModel, final Model model) {
        if (valueModel instanceof StringModel) {
            return;
        }

        if (valueModel instanceof ListModel) {
            final ListModel l = (ListModel) valueModel;
            final Model memberModel = index.getModel(l.getMemberModel().getTarget());
            if (memberModel instanceof StringModel) {
                return;
            }
        }

        throw new ModelValidationException("HttpHeadersTraits may only be bound to "
                + "ReferenceModels which have MapModel targets with StringModel or ListModel-of-StringModel "
                + "values.  Was bound to: " + model);
    }
}

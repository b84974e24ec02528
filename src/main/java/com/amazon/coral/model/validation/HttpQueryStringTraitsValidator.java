package com.amazon.coral.model.validation;

import com.amazon.coral.model.HttpQueryStringTraits;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;

/**
 * This validator validates an {@link HttpQueryStringTraits} is only
 * applied to members of {@link StructureModel}s and where the member
 * targets a {@link MapModel} with a {@link StringModel} key and
 * has a value of either {@link StringModel} or {@link ListModel} with
 * {@link StringModel} members.
 */
public final class HttpQueryStringTraitsValidator extends
        ReferenceTraitsAttachmentRestrictionValidator {

    private final ModelIndex index;

    /**
     * Creates an instance for validating {@link HttpQueryStringTraits} usage.
     *
     * @param referenceIndex
     *            The {@link ModelIndex} to use to resolve references.
     */
    public HttpQueryStringTraitsValidator(
            final ReferenceModelIndex referenceIndex) {
        super(HttpQueryStringTraits.class, referenceIndex);
        this.index = referenceIndex;
    }

    /**
     * Only members carrying HttpQueryStringTraits are checked. The target must be a map with
     * string keys and string or list-of-string values, and at most one member of the owner may
     * carry the trait.
     */
    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel model,
            final StructureModel owner) {
        final HttpQueryStringTraits traits = model
                .getTraits(HttpQueryStringTraits.class);
        if (traits == null) {
            return;
        }

        final Model targetModel = index.getModel(model.getTarget());
        if (!(targetModel instanceof MapModel)) {
            throw new ModelValidationException("HttpQueryStringTraits may "
                    + "only be bound to ReferenceModels which have MapModel "
                    + "targets.  Was bound to: " + model);
        }

        final MapModel mapModel = (MapModel) targetModel;
        // Map key and value are references themselves and must be resolved through the index
        // before their types can be tested.
        final Model keyModel = index.getModel(mapModel.getKeyModel().getTarget());
        final Model valueModel = index.getModel(mapModel.getValueModel().getTarget());
        if (!(keyModel instanceof StringModel)) {
            throw new ModelValidationException("HttpQueryStringTraits may "
                    + "only be bound to ReferenceModels which have MapModel "
                    + "targets with StringModel keys.  Was bound to: " + model);
        }

        // The value is checked after the key, so a map with both a bad key and a bad value reports
        // the key error.
        validateValue(valueModel, model);

        // Each annotated member runs this loop, so with two annotated members the first one
        // visited throws.
        for (final CharSequence memberName : owner.getMemberNames()) {
            final ReferenceModel memberRef = owner.getMemberModel(memberName);

            if (memberRef.equals(model)) {
                // skip 'model' itself
                continue;
            }

            // If any other member is annotated with HttpQueryStringTraits,
            // that is an error since only one such trait can exist.
            if (memberRef.getTraits(HttpQueryStringTraits.class) != null) {
                throw new ModelValidationException("More than one member of "
                        + owner + " had HttpQueryStringTraits attached: "
                        + model + " and " + memberRef);
            }
        }
    }

    // Map values must be a StringModel or a ListModel of StringModel.
    private void validateValue(final Model valueModel, final Model model) {
        // A list is accepted only when its member target resolves to a string; lists of lists or
        // of other types fall through to the exception.
        if (valueModel instanceof StringModel) {
            return;
        } else if (valueModel instanceof ListModel) {
            final ListModel l = (ListModel) valueModel;
            final Model memberModel = index.getModel(l.getMemberModel().getTarget());
            if (memberModel instanceof StringModel) {
                return;
            }
        }
        throw new ModelValidationException("HttpQueryStringTraits may "
                + "only be bound to ReferenceModels which have MapModel "
                + "targets with StringModel or ListModel-of-StringModel "
                + "values.  Was bound to: " + model);
    }
}

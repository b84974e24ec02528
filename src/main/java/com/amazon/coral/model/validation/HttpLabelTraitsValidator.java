package com.amazon.coral.model.validation;

import com.amazon.coral.model.HttpLabelTraits;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;

/**
 * Verifies that HttpLabelTraits in the given model are valid.
 */
public final class HttpLabelTraitsValidator extends ReferenceTraitsAttachmentRestrictionValidator {

    /**
     * Constructs a HttpLabelTraitsValidator with the given index.
     *
     * @param referenceIndex The index to use when performing validation.
     */
    public HttpLabelTraitsValidator(final ReferenceModelIndex referenceIndex) {
        super(HttpLabelTraits.class, referenceIndex);
    }

    /**
     * Checks a member bound with HttpLabelTraits. The label must be non-null, a Java identifier,
     * and unique among the owner's members.
     */
    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel model,
                                                final StructureModel ownerModel) {
        final HttpLabelTraits traits = model.getTraits(HttpLabelTraits.class);
        /*
         *  Nothing to do if there is no binding present
         */
        if (traits == null) {
            return;
        }

        final String name = traits.getLabel();

        // There must be a label
        if (name == null) {
            throw new ModelValidationException("HttpLabelTraits, if present, may not have a null Label");
        }

        // The label must be a valid identifier
        if (!isJavaIdentifier(name)) {
            throw new ModelValidationException("Invalid HttpLabelTraits.  Label must be alphanumeric, was '"
                                               + name + "' for model " + model);
        }

        /*
         * Check that there isn't another member bound to the same label
         */
        for (final CharSequence memberName : ownerModel.getMemberNames()) {
            final ReferenceModel memberRef = ownerModel.getMemberModel(memberName);

            if (memberRef.equals(model)) {
                continue;
            }

            final HttpLabelTraits labelTraits = memberRef.getTraits(HttpLabelTraits.class);

            if (labelTraits == null) {
                continue;
            }

            // Exact, case-sensitive comparison; both members of a clashing pair fail when visited.
            if (name.equals(labelTraits.getLabel())) {
                throw new ModelValidationException("Invalid HttpLabelTraits.  The label '" + name + "' was bound to both "
                                                   + model + " and " + memberRef);
            }

        }
    }

    /**
     * An empty string fails. Java identifier rules also accept underscore, dollar and Unicode
     * letters, so "_id" and "$x" pass while "1id" and "a-b" fail.
     */
    private boolean isJavaIdentifier(final String string) {
        if (string.length() == 0) {
            return false;
        }

        if (!Character.isJavaIdentifierStart(string.charAt(0))) {
            return false;
        }

        for (int i = 1; i < string.length(); i++) {
            if (!Character.isJavaIdentifierPart(string.charAt(i))) {
                return false;
            }
        }

        return true;
    }
}

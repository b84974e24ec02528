package com.amazon.coral.model.validation;

import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.HttpHeaderTraits;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;

/**
 * Verifies that bindings made using a HttpHeaderTraits are valid.
 */
public final class HttpHeaderTraitsValidator extends ReferenceTraitsAttachmentRestrictionValidator {

    /**
     * Separator characters rejected in header names, together with the set below and characters 0
     * through 31.
     */
    private static final char[] HTTP_SPECIAL_CHARACTERS = {
            '(', ')', '<', '>', '@', ',', ';', ':', '\\', '"', '/', '[', ']', '?', '='
    };

    private static final char[] HTTP_CONTROL_CHARACTERS = {
        '{', '}', ' ', '\t'
    };

    /**
     * Constructs a HttpHeaderTraitsValidator with the given index.
     *
     * @param referenceIndex The index to use to dereference ReferenceModels.
     */
    public HttpHeaderTraitsValidator(final ReferenceModelIndex referenceIndex) {
        super(HttpHeaderTraits.class, referenceIndex);
    }

    /**
     * Checks a member bound with HttpHeaderTraits. The header name must be non-null, free of
     * control and separator characters, and unique among the owner's members. The target must be a
     * simple type from isValidSimpleModel or a list of one.
     */
    @Override
    public void onStructureMemberReferenceModel(final ReferenceModel model,
                                       final StructureModel owner) {
        final HttpHeaderTraits traits = model.getTraits(HttpHeaderTraits.class);

        /*
         *  Nothing to do if there is no binding present.
         */
        if (traits == null) {
            return;
        }

        final String header = traits.getHeader();

        // There must be a header name
        if (header == null) {
            throw new ModelValidationException("HttpHeaderTraits, if present, may not have a null Header");
        }

        // The header name must conform to HTTP 1.1 header name constraints
        if (!isValidHeaderName(header)) {
            throw new ModelValidationException("Invalid HttpHeaderTraits.  Header: '" + header + "' must conform to HTTP 1.1 header name constraints.  For model " + model);
        }

        /*
         * Check that there isn't a header member with the same name as this header
         * already bound to this structure, skip self
         */
        for (final CharSequence memberName : owner.getMemberNames()) {
            final ReferenceModel memberRef = owner.getMemberModel(memberName);

            // Skips the member being validated so it is not compared with itself.
            if (memberRef.equals(model)) {
                continue;
            }

            final HttpHeaderTraits memberTraits = memberRef.getTraits(HttpHeaderTraits.class);

            if (memberTraits == null) {
                continue;
            }

            // Header names compare ignoring case, so "X-Id" and "x-id" on two members clash. Both
            // members of a clashing pair fail when visited, so whichever is checked first reports it.
            if (header.equalsIgnoreCase(memberTraits.getHeader())) {
                throw new ModelValidationException("Invalid HttpHeaderTraits.  The header '" + header + "' was bound to both " + model + " and " + memberRef);
            }
        }

        /*
         * This member must be either a simple type, or a List whose member is a simple type.
         */
        final Model targetModel = getIndex().getModel(model.getTarget());

        if (targetModel instanceof SimpleModel && isValidSimpleModel((SimpleModel) targetModel)) {
            // Valid.  We're done.
        } else if (targetModel instanceof ListModel) {
            // Only one list level is unwrapped; a list of lists fails.
            final Model memberModel = getIndex().getModel(((ListModel) targetModel).getMemberModel().getTarget());

            if (memberModel instanceof SimpleModel && isValidSimpleModel((SimpleModel) memberModel)) {
                // Valid.  We're done.
            } else {
                throw new ModelValidationException("Invalid HttpHeaderTraits attached to " + model + ".  "
                                                   + "Headers may only be bound to StringModel or ListModel-of-StringModel.");
            }
        } else {
            throw new ModelValidationException("Invalid HttpHeaderTraits attached to " + model + ".  "
                                               + "Headers may only be bound to StringModel or ListModel-of-StringModel.");
        }
    }

    private boolean isValidHeaderName(final String header) {
        // Check for invalid characters
        for (int i = 0; i < header.length(); i++) {
            final char c = header.charAt(i);

            if (c < 32) {
                // Control character
                return false;
            }

            for (int j = 0; j < HTTP_CONTROL_CHARACTERS.length; ++j) {
                // Disallowed character
                if (c == HTTP_CONTROL_CHARACTERS[j]) {
                    return false;
                }
            }

            for (int j = 0; j < HTTP_SPECIAL_CHARACTERS.length; ++j) {
                // Separator character
                if (c == HTTP_SPECIAL_CHARACTERS[j]) {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Simple types accepted as header targets, directly or as list members. ByteModel is not among
     * them.
     */
    private static boolean isValidSimpleModel(final SimpleModel model) {
        return model instanceof BigDecimalModel
                || model instanceof BigIntegerModel
                || model instanceof BooleanModel
                || model instanceof CharacterModel
                || model instanceof DoubleModel
                || model instanceof FloatModel
                || model instanceof IntegerModel
                || model instanceof LongModel
                || model instanceof ShortModel
                || model instanceof StringModel
                || model instanceof TimestampModel;
    }
}

package com.amazon.coral.model.validation;

import com.amazon.coral.model.JsonNameTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.util.JsonUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validates JsonName traits have valid names and only appear on structure member models.
 */
public final class JsonNameTraitsValidator extends TraitsAttachmentRestrictionValidator {

    /**
     * Log for warning
     */
    private static final Logger log = LogManager.getLogger(JsonNameTraitsValidator.class);


    /**
     * Resolves parent structures and the owners of references.
     */
    private final ReferenceModelIndex index;

    /**
     * Creates a validator that validates that JsonName traits have valid names and only appear
     * on structure member models.
     *
     * @param index a model index, non-null
     * @throws IllegalArgumentException if the index is null
     */
    public JsonNameTraitsValidator(final ReferenceModelIndex index) {
        super(JsonNameTraits.class);
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
    }

    /**
     * Validates that field names from the same structure to not conflict.
     */
    @Override
    public void onStructureModel(final StructureModel model) {
        // JSON names seen so far in this structure only; inherited names are checked by walking
        // the parents.
        final Set<CharSequence> jsonMemberNames = new HashSet<>();
        for (CharSequence memberName : model.getMemberNames()) {
            final Model reference = model.getMemberModel(memberName);
            JsonNameTraits traits = reference.getTraits(JsonNameTraits.class);
            // A member without a json name goes by its member name, as in hasConflictingField.
            String name = traits == null ? memberName.toString() : traits.getName();
            // The check runs before the name is added, so the second occurrence of a name fails.
            if (jsonMemberNames.contains(name)) {
                throw new ModelValidationException(
                        model + " has more than one field with the json name \"" + name + "\"");
            }

            StructureModel child = model;
            StructureModel parent;
            // Walks up to the inheritance root, casting each parent to StructureModel and checking
            // the members it declares.
            while (!Id.NONE.equals(child.getParent())) {
                parent = (StructureModel) index.getModel(child.getParent());

                if (hasConflictingField(name, parent)) {
                    throw new ModelValidationException("JsonName \"" + name + "\" on " + model
                            + " conflicts with a field on  parent structure " + parent);
                }

                child = parent;
            }

            traits = reference.getTraits(JsonNameTraits.class);
            // Any character JsonUtils reports makes the name invalid, regardless of the conflict
            // checks above.
            Set<Character> invalidChars = JsonUtils.getInvalidChars(name);
            if (invalidChars.size() > 0) {
                throw new ModelValidationException("JsonName \"" + name + "\" at " + (traits == null ? reference : traits.getSource()) + " contains illegal characters: " + invalidChars);
            }

            jsonMemberNames.add(name);
        }
    }

    @Override
    public void onReferenceModel(ReferenceModel reference) {
        Model owner = index.getOwner(reference);
        // A json name outside a structure member only logs a warning; validation still passes.
        if (!(owner instanceof StructureModel)) {
            JsonNameTraits jnt = reference.getTraits(JsonNameTraits.class);
            if (jnt != null && log.isWarnEnabled()) {
                log.warn("JsonName traits may only be attached to structure members, but " + jnt.getName() + " was attached to " + reference + " on " + owner + ". If you did not explicitly add this json name trait in your model, rebuilding your model package should remove this warning.");
            }
        }
    }

    /**
     * Tests whether the name conflicts with the json name of any member defined directly in model.
     */
    static boolean hasConflictingField(final String name, final StructureModel model) {
        // Members without a json name compare by their member name, so member "id" without the
        // trait conflicts with the name "id".
        for (CharSequence memberName : model.getMemberNames()) {
            CharSequence jsonName = memberName;
            ReferenceModel reference = model.getMemberModel(memberName);
            JsonNameTraits traits = reference.getTraits(JsonNameTraits.class);
            if (traits != null) {
                jsonName = traits.getName();
            }

            // Exact, case-sensitive comparison of characters.
            if (name.contentEquals(jsonName)) {
                return true;
            }
        }

        return false;
    }

}

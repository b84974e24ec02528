package com.amazon.coral.model.validation;

import com.amazon.coral.model.JsonTypeFieldTraits;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.StructureModel;

import java.util.regex.Pattern;

/**
 * Validates JsonTypeField traits have valid type field names, and only get attached to structures in
 * the roots of inheritance trees.
 */
public final class JsonTypeFieldTraitsValidator extends TraitsAttachmentRestrictionValidator {

    /**
     * Characters that are allowed in field names
     */
    private static final Pattern validName = Pattern.compile("[a-zA-Z_\\d\\-@]+");

    /**
     * Resolves parents when walking from a structure up to its inheritance root.
     */
    private final ModelIndex index;

    /**
     * Creates a new JsonTypeFieldTraitsValidator.
     *
     * @param index a model index, non-null
     * @throws IllegalArgumentException if the index is null
     */
    public JsonTypeFieldTraitsValidator(final ModelIndex index) {
        super(JsonTypeFieldTraits.class);
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
    }

    /**
     * Validates (1) every inheritance tree root is a structure model with a JsonTypeFieldTraits
     * attached that (2) does not conflict with any fields of the models' respective inheritance
     * trees, and (3) every structure model not in a root of an inheritance tree does not have a
     * JsonTypeFieldTraits attached.
     */
    @Override
    public void onStructureModel(final StructureModel model) {
        JsonTypeFieldTraits typeFieldTraits = model.getTraits(JsonTypeFieldTraits.class);

        Id parentId = model.getParent();
        boolean isInheritanceRoot = Id.NONE.equals(parentId);

        // A structure with no parent is its own root, so every standalone structure needs the
        // trait.
        if (isInheritanceRoot) {
            if (typeFieldTraits == null) {
                throw new ModelValidationException(
                        "The JsonTypeField trait must be attached to structures at the root of an inheritance tree, but it was not attached to "
                                + model.getId().getName());
            }

            String name = typeFieldTraits.getTypeField();
            // Whole-string match of letters, digits, "_", "-" and "@"; "type" passes, while "a.b"
            // and "" fail.
            if (!validName.matcher(name).matches()) {
                throw new ModelValidationException(
                        "Invalid JsonTypeField \"" + name + "\" at " + typeFieldTraits.getSource());
            }

            // Only members declared on the root are checked here; each descendant checks its own
            // members when it is visited.
            if (JsonNameTraitsValidator.hasConflictingField(name, model)) {
                throw new ModelValidationException(
                        "JsonTypeField \"" + name + "\" conflicts with a member of " + model);
            }
        } else {
            // Subtypes inherit the root's type field and may not declare one of their own.
            if (typeFieldTraits != null) {
                throw new ModelValidationException(
                        "The JsonTypeField trait can only be attached to a structure at the root of an inheritance tree, but it was attached to " + model.getId().getName() + " with parent " + parentId.getName());
            }

            // find root
            StructureModel parent = model;
            // Casts each ancestor to StructureModel on the way up.
            while (!Id.NONE.equals(parent.getParent())) {
                parent = (StructureModel) index.getModel(parent.getParent());
            }

            // the root's type field must not clash with this model's members
            typeFieldTraits = parent.getTraits(JsonTypeFieldTraits.class);
            // Each subtype checks only its own declared members against the root's type field, so
            // the whole tree is covered once every structure has been visited.
            String name = typeFieldTraits.getTypeField();
            if (JsonNameTraitsValidator.hasConflictingField(name, model)) {
                throw new ModelValidationException(
                        model + "'s " + name + " field conflicts with the type field of the root structure, "
                                + parent);
            }
        }
    }
}

/*
 * Defines the jsontypefield trait for structures, holding one required string property typefield
 * checked by JsonTypeFieldTraitsValidator; equality adds the field name to the inherited
 * comparison.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.JsonTypeFieldTraitsValidator;

import java.util.Objects;

/**
 * Name of the JSON field that carries the concrete type of a structure in an inheritance tree; set on the root.
 */
@Trait(name = "jsontypefield", targets = StructureModel.class)
@UseTraitValidator(JsonTypeFieldTraitsValidator.class)
public class JsonTypeFieldTraits extends AbstractTraits {
    private final String typeField;

    /**
     * The constructor keeps the given field name as is; rules on where the trait may appear are
     * left to the validator.
     */
    @ValidTrait(requires = "typefield")
    public JsonTypeFieldTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "typefield") final String typeField) {
        super(type, target, namespace, source);
        this.typeField = typeField;
    }

    @TraitProperty(name = "typefield")
    public String getTypeField() {
        return typeField;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JsonTypeFieldTraits)) {
            return false;
        }
        final JsonTypeFieldTraits r = (JsonTypeFieldTraits) o;
        // A differing field name decides inequality at once; equal names, both null included,
        // defer to the inherited equals.
        if (!Objects.equals(typeField, r.typeField)) {
            return false;
        }
        return super.equals(o);
    }
}

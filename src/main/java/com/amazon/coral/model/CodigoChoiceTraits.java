/*
 * A marker trait for structure models that carries no data of its own. Two instances are equal
 * only when both are CodigoChoiceTraits and their base fields match.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.CodigoChoiceTraitsValidator;

/**
 * Marks a Codigo structure as a choice.
 */
@Trait(
    name = "codigochoice",
    targets = StructureModel.class
)
@UseTraitValidator(CodigoChoiceTraitsValidator.class)
public class CodigoChoiceTraits extends AbstractTraits {

    /**
     * Creates the traits without a target model.
     */
    public CodigoChoiceTraits() {
        // Fills the base fields with this class as type, no target id, an empty namespace and
        // "N/A" as source.
        this(CodigoChoiceTraits.class, Model.Id.NONE, "", "N/A");
    }

    @ValidTrait(requires = {})
    public CodigoChoiceTraits(
            Class<? extends Traits> type,
            Model.Id target, String namespace, String source) {
        super(type, target, namespace, source);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CodigoChoiceTraits)) return false;
        return super.equals(o);
    }

}

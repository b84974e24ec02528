/*
 * A marker trait with no properties that may target any model. Equality needs the same class and
 * equal base fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

@Trait(
    name = "codigoorderdocument",
    targets = Model.class
)
public class CodigoOrderDocumentTraits extends AbstractTraits {

    /**
     * Creates the traits without a target model.
     */
    public CodigoOrderDocumentTraits() {
        // Detached form: this class as type, no target id, an empty namespace and "N/A" as source.
        this(CodigoOrderDocumentTraits.class, Model.Id.NONE, "", "N/A");
    }

    @ValidTrait(requires = {})
    public CodigoOrderDocumentTraits(
            Class<? extends Traits> type,
            Model.Id target, String namespace, String source) {
        super(type, target, namespace, source);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CodigoOrderDocumentTraits)) return false;
        return super.equals(o);
    }

}

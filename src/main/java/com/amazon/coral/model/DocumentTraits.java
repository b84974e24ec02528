package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.DocumentTraitsValidator;

/**
 * DocumentTrait is a marker for document serialization, i.e. when using a schema-less encoding like JSON.
 */
@Trait(name="document", targets=StructureModel.class)
@UseTraitValidator(DocumentTraitsValidator.class)
public class DocumentTraits extends AbstractTraits {

    /**
     * Marker trait with no properties, hence requires={}. Equality comes entirely from the base
     * class.
     */
    @ValidTrait(requires={})
    public DocumentTraits(final Class<? extends Traits> type,
                          final Model.Id target,
                          final String namespace,
                          final String source) {
        super(type, target, namespace, source);
    }
}

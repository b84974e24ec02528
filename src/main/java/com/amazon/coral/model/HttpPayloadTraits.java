/*
 * Defines the httppayload trait for member references; HttpTraitsIndex.StructureInfo makes such a
 * member its payload member only when no label, header, uri, query-string or status trait on it
 * comes first.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.HttpPayloadTraitsValidator;

/**
 * Binds a structure member to the HTTP message body.
 */
@Trait(name = "httppayload", targets = ReferenceModel.class)
@UseTraitValidator(HttpPayloadTraitsValidator.class)
public class HttpPayloadTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public HttpPayloadTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

/*
 * Defines the httpstatus trait for member references, checked by HttpStatusTraitsValidator;
 * HttpTraitsIndex.StructureInfo makes such a member its status member unless a label, header, uri
 * or query-string trait on it comes first.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.HttpStatusTraitsValidator;

/**
 * Binds a structure member to the HTTP response status code.
 */
@Trait(name = "httpstatus", targets = ReferenceModel.class)
@UseTraitValidator(HttpStatusTraitsValidator.class)
public class HttpStatusTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public HttpStatusTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.HttpQueryStringTraitsValidator;

/**
 * Binds a map member to the query string of the HTTP request.
 */
@Trait(name = "httpquerystring", targets = ReferenceModel.class)
@UseTraitValidator(HttpQueryStringTraitsValidator.class)
public class HttpQueryStringTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public HttpQueryStringTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

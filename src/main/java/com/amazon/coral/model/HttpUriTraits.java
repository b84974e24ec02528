package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Binds a structure member to the raw request URI, replacing the operation's URI pattern.
 */
@Trait(name = "httpuri", targets = ReferenceModel.class)
public class HttpUriTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public HttpUriTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

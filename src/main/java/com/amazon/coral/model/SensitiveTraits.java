package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Marks a model whose values must not be logged.
 */
@Trait(name = "sensitive", targets = Model.class)
public class SensitiveTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public SensitiveTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

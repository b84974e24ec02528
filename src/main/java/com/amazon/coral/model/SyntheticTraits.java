package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Marks a model that was not declared by the service but added by the framework.
 */
@Trait(name = "synthetic", targets = Model.class)
public class SyntheticTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public SyntheticTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Maps a numeric, boolean or character model or member to the boxed Java type.
 */
@Trait(name = "box", targets = Model.class)
public class BoxTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public BoxTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

/*
 * Defines the json trait for any model; it has no properties or validator and just passes type,
 * target, namespace and source to AbstractTraits.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Marks a model for JSON serialization.
 */
@Trait(name = "json", targets = Model.class)
public class JsonTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public JsonTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

/*
 * Marker trait with no properties and no validator, placed on structure members.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Marks a member as required.
 */
@Trait(name = "required", targets = ReferenceModel.class)
public class RequiredTraits extends AbstractTraits {

    /**
     * An element with any property matches no required set.
     */
    @ValidTrait(requires = {})
    public RequiredTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

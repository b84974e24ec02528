/*
 * Defines the eventheader trait for member references; it has no properties of its own and only
 * hands its type, target, namespace and source to AbstractTraits.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Binds an event member to an event header.
 */
@Trait(name = "eventheader", targets = ReferenceModel.class)
public class EventHeaderTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public EventHeaderTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

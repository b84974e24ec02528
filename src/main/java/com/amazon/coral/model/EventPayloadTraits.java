/*
 * Defines the eventpayload trait for member references; like eventheader it has no properties and
 * passes only type, target, namespace and source to AbstractTraits.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Binds an event member to the event payload.
 */
@Trait(name = "eventpayload", targets = ReferenceModel.class)
public class EventPayloadTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public EventPayloadTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

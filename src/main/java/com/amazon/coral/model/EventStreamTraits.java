package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.EventStreamTraitsValidator;

/**
 * Marks a structure as an event stream; its members are the events and exceptions it may carry.
 */
@Trait(name = "eventstream", targets = StructureModel.class)
@UseTraitValidator(EventStreamTraitsValidator.class)
public class EventStreamTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public EventStreamTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

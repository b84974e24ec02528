/*
 * Defines the event trait for structures, with no properties of its own; the rules for where it
 * may be used are left to EventTraitsValidator, named by @UseTraitValidator.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.EventTraitsValidator;

/**
 * Marks a structure as an event of an event stream.
 */
@Trait(name = "event", targets = StructureModel.class)
@UseTraitValidator(EventTraitsValidator.class)
public class EventTraits extends AbstractTraits {

    /**
     * An empty requires list means the trait is valid with no properties given.
     */
    @ValidTrait(requires = {})
    public EventTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

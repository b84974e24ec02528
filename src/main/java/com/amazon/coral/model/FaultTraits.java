package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Marks an exception structure as a fault of the service rather than of the caller.
 */
@Trait(name = "fault", targets = StructureModel.class)
public class FaultTraits extends AbstractTraits {

    public FaultTraits() {
        this(FaultTraits.class, Model.Id.NONE, "", "N/A");
    }

    @ValidTrait(requires = {})
    public FaultTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

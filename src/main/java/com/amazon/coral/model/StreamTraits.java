package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;

/**
 * Marks a blob as streamed rather than held in memory.
 */
@Trait(name = "stream", targets = BlobModel.class)
public class StreamTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public StreamTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.PaginationTokenTraitsValidator;

/**
 * Marks the input or output member holding the pagination token of a paginated operation.
 */
@Trait(name = "paginationtoken", targets = ReferenceModel.class)
@UseTraitValidator(PaginationTokenTraitsValidator.class)
public class PaginationTokenTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public PaginationTokenTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.PaginationMaxPageSizeTraitsValidator;

/**
 * Marks the input member holding the maximum page size of a paginated operation.
 */
@Trait(name = "paginationmaxpagesize", targets = ReferenceModel.class)
@UseTraitValidator(PaginationMaxPageSizeTraitsValidator.class)
public class PaginationMaxPageSizeTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public PaginationMaxPageSizeTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.PaginatedTraitsValidator;

/**
 * Marks an operation as paginated; its members carry the pagination token, page size and items traits.
 */
@Trait(name = "paginated", targets = OperationModel.class)
@UseTraitValidator(PaginatedTraitsValidator.class)
public class PaginatedTraits extends AbstractTraits {

    @ValidTrait(requires = {})
    public PaginatedTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

/*
 * Marker trait with no properties for the output member that holds a paginated operation's items;
 * PaginationModelIndex.getPaginatedItems returns the first output member carrying it.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.validation.PaginatedItemsTraitsValidator;

/**
 * Marks the output member holding the items of a paginated operation.
 */
@Trait(name = "paginateditems", targets = ReferenceModel.class)
@UseTraitValidator(PaginatedItemsTraitsValidator.class)
public class PaginatedItemsTraits extends AbstractTraits {

    /**
     * The empty required set means a paginateditems element is accepted only with no properties.
     */
    @ValidTrait(requires = {})
    public PaginatedItemsTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source) {
        super(type, target, namespace, source);
    }
}

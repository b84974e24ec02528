package com.amazon.coral.model;

import com.amazon.coral.model.validation.ModelValidationException;

/**
 * Finds the pagination members of operations: the tokens and the page size on the input, the
 * tokens and the items on the output, each marked by its trait.
 */
public class PaginationModelIndex extends WrappedModelIndex<ModelIndex> {
    /**
     * The input member used as maximum page size when none carries PaginationMaxPageSizeTraits.
     */
    private static final String DEFAULT_MAX_RESULTS = "MaxResults";

    public PaginationModelIndex(final ModelIndex index) {
        super(index);
    }

    public boolean isPaginated(final OperationModel operation) {
        return operation.getTraits(PaginatedTraits.class) != null;
    }

    /**
     * @throws ModelValidationException if the input has no member with PaginationTokenTraits
     */
    public ReferenceModel getInputToken(final OperationModel operation) {
        return getToken(operation, operation.getInput(), "input");
    }

    /**
     * @throws ModelValidationException if the output has no member with PaginationTokenTraits
     */
    public ReferenceModel getOutputToken(final OperationModel operation) {
        return getToken(operation, operation.getOutput(), "output");
    }

    /**
     * The input member with PaginationMaxPageSizeTraits, else the "MaxResults" member, else null.
     */
    public ReferenceModel getMaxResults(final OperationModel operation) {
        final ReferenceModel member = findMember(operation.getInput(), PaginationMaxPageSizeTraits.class);
        final Model input = getModel(operation.getInput());
        if (member == null && input instanceof StructureModel) {
            return ((StructureModel) input).getMemberModel(DEFAULT_MAX_RESULTS);
        }
        return member;
    }

    /**
     * The output member with PaginatedItemsTraits, or null.
     */
    public ReferenceModel getPaginatedItems(final OperationModel operation) {
        return findMember(operation.getOutput(), PaginatedItemsTraits.class);
    }

    private ReferenceModel getToken(final OperationModel operation, final Model.Id structure,
            final String description) {
        final ReferenceModel token = findMember(structure, PaginationTokenTraits.class);
        if (token == null) {
            throw new ModelValidationException("Paginated operation " + operation.getId()
                    + " has no " + description + " member with a paginationToken trait");
        }
        return token;
    }

    private ReferenceModel findMember(final Model.Id structure, final Class<? extends Traits> traits) {
        final Model model = getModel(structure);
        if (model instanceof StructureModel) {
            final StructureModel s = (StructureModel) model;
            for (CharSequence name : s.getMemberNames()) {
                if (s.getMemberModel(name).getTraits(traits) != null) {
                    return s.getMemberModel(name);
                }
            }
        }
        return null;
    }
}

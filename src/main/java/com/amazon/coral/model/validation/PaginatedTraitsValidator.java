/*
 * For operations that PaginationModelIndex reports as paginated, checks that the pagination
 * members it finds target the right kinds of shape. Both tokens must target a StringModel, the
 * max-results member an IntegerModel, and the paginated-items member a ListModel or MapModel.
 * Tokens are required. The other two members are skipped when the index returns null for them.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.PaginatedTraits;
import com.amazon.coral.model.PaginationModelIndex;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.StringModel;

public final class PaginatedTraitsValidator extends TraitsAttachmentRestrictionValidator {

    /**
     * Built once in the constructor, it serves both the pagination lookups and plain getModel
     * resolution.
     */
    private final PaginationModelIndex index;

    public PaginatedTraitsValidator(ModelIndex index) {
        super(PaginatedTraits.class);
        // Checked before wrapping, so a null index fails fast with IllegalArgumentException
        // instead of failing later.
        if (index == null) {
            throw new IllegalArgumentException("index must not be null");
        }
        this.index = new PaginationModelIndex(index);
    }

    @Override
    public void onOperationModel(OperationModel operationModel) {
        // Operations that are not paginated skip every check below.
        if (!index.isPaginated(operationModel)) {
            return;
        }

        // Validate required tokens.
        validateToken(index.getInputToken(operationModel), "input");
        // Input token is checked before output token, and the first failure throws.
        validateToken(index.getOutputToken(operationModel), "output");

        // Validate optional members.
        validateMaxPageSize(index.getMaxResults(operationModel));
        validatePaginatedItems(index.getPaginatedItems(operationModel));
    }

    /**
     * Tokens are required, so member is used directly; description only fills the error message.
     */
    private void validateToken(ReferenceModel member, String description) {
        Model target = index.getModel(member.getTarget());
        if (!(target instanceof StringModel)) {
            throw new ModelValidationException(String.format("The %s "
                    + "paginationToken `%s` references a non-string shape in an "
                    + "operation that is paginated. Pagination tokens must "
                    + "reference string shapes, but found a reference to a %s shape.",
                    description,
                    member.getId().getId(),
                    target.getModelType()));
        }
    }

    private void validateMaxPageSize(ReferenceModel member) {
        // A null member means the operation has no max-results member, which is allowed.
        if (member == null) {
            return;
        }
        Model target = index.getModel(member.getTarget());
        if (!(target instanceof IntegerModel)) {
            throw new ModelValidationException(String.format("%s references a "
                    + "non-integer shape in an operation that is paginated. "
                    + "The maxPageSize trait / the default MaxResults member "
                    + "must reference integer shapes, but found %s.",
                    member.getId().getName(),
                    target.getModelType()));
        }
    }

    private void validatePaginatedItems(ReferenceModel member) {
        if (member == null) {
            return;
        }
        Model target = index.getModel(member.getTarget());
        // Either a list or a map is accepted as the items collection.
        if (!(target instanceof ListModel) && !(target instanceof MapModel)) {
            throw new ModelValidationException(String.format("%s references a "
                    + "non-list/non-map shape in an operation that is paginated. "
                    + "The paginatedItems member must reference list or map shapes, "
                    + "but found %s.",
                    member.getId().getName(),
                    target.getModelType()));
        }        
    }
}

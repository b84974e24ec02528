package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.CodigoFileTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;

/**
 * Once every model that Codigo writes to a file (all but operations and references) carries
 * {@link CodigoFileTraits}, checks that those files do not import each other in a cycle. An index
 * without complete file traits is left alone.
 */
public final class CodigoComplianceValidator extends AbstractModelVisitor {
    private final ModelIndex index;

    public CodigoComplianceValidator(final ModelIndex index) {
        this.index = index;
    }

    @Override
    public void onEnd(final ModelIndex ignored) {
        for (Model.Id id : index.getModels()) {
            final Model model = index.getModel(id);
            if (!(model instanceof OperationModel || model instanceof ReferenceModel)
                    && model.getTraits(CodigoFileTraits.class) == null) {
                return;
            }
        }
        index.accept(new CodigoImportCycleValidator(index));
    }
}

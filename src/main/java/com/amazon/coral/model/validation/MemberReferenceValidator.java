/*
 * Resolves the targets of list members, map keys and values, and structure members through the
 * model index. It throws ModelValidationException when any of them is a ServiceModel or
 * OperationModel. Each callback looks only at the direct references of the model it is given.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.StructureModel;

class MemberReferenceValidator extends AbstractModelVisitor {

    private final ModelIndex index;

    /**
     * A null index is rejected here, so every callback can resolve targets without checking for
     * it.
     */
    public MemberReferenceValidator(final ModelIndex index) {
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
    }

    @Override
    public void onListModel(final ListModel listModel) {
        Model member = index.getModel(listModel.getMemberModel().getTarget());
        if (member.getModelType() == ServiceModel.class || member.getModelType() == OperationModel.class) {
            throw new ModelValidationException("Invalid member type " + member.getModelType().getSimpleName()+ " for model " + listModel + ". ServiceModel and OperationModel may not be used as list members.");
        }
    }

    @Override
    public void onMapModel(final MapModel mapModel) {
        Model key = index.getModel(mapModel.getKeyModel().getTarget());
        Model value = index.getModel(mapModel.getValueModel().getTarget());

        // Key and value are both resolved before either check, and the key is tested first, so a
        // map with two bad sides reports the key.
        if (key.getModelType() == ServiceModel.class || key.getModelType() == OperationModel.class) {
            throw new ModelValidationException("Invalid key type " + key.getModelType().getSimpleName() + " for model " + mapModel + ". ServiceModel and OperationModel may not be used as map keys.");
        }

        if (value.getModelType() == ServiceModel.class || value.getModelType() == OperationModel.class) {
            throw new ModelValidationException("Invalid value type " + value.getModelType().getSimpleName() + " for model " + mapModel + ". ServiceModel and OperationModel may not be used as map values.");
        }
    }

    @Override
    public void onStructureModel(final StructureModel structureModel) {
        // Members are checked in getMemberNames order, and the first service or operation member
        // ends the loop with an exception.
        for (CharSequence memberName : structureModel.getMemberNames()) {
            Model member = index.getModel(structureModel.getMemberModel(memberName).getTarget());

            if (member.getModelType() == ServiceModel.class || member.getModelType() == OperationModel.class) {
                throw new ModelValidationException("Invalid member type " + member.getModelType().getSimpleName() + " for model " + structureModel + ". ServiceModel and OperationModel may not be used as structure members.");
            }
        }
    }
}

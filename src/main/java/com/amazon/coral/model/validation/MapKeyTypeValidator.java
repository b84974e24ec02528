/*
 * Rejects a map whose key reference resolves, through the model index, to a model whose type is
 * anything other than StringModel.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.StringModel;

class MapKeyTypeValidator extends AbstractModelVisitor {

    private final ModelIndex index;

    public MapKeyTypeValidator(final ModelIndex index) {
        if (index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
    }

    @Override
    public void onMapModel(final MapModel mapModel) {
        Model key = index.getModel(mapModel.getKeyModel().getTarget());
        // The type is compared by class identity, so only StringModel keys pass, and the exception
        // names the class actually found.
        if (key.getModelType() != StringModel.class) {
            throw new ModelValidationException("Invalid key type for model " + mapModel + ". Map models must have keys of type String. Found " + key.getModelType().getName());
        }
    }
}

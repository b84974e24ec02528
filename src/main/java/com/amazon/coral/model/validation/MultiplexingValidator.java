/*
 * Lets a subclass express one validation rule by implementing only validate(Model). Each of the
 * nineteen callbacks below forwards its argument unchanged, so the rule runs once per visit of
 * every kind listed: scalars, blobs, timestamps, lists, maps, structures, services, operations and
 * references alike. Model kinds without an override here never reach validate, because it is
 * declared in this class and not in AbstractModelVisitor.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;

/**
 * Routes every listed visit callback to one validate method, so a subclass applies a single rule
 * to all these model kinds. Reference models are routed too, so validate sees member references as
 * well as the models they target.
 */
abstract class MultiplexingValidator extends AbstractModelVisitor {

    @Override
    public void onBigDecimalModel(BigDecimalModel bigDecimalModel) {
        // Only the static type is widened; a rule that depends on the kind must test the model's
        // class itself, since validate receives no other hint.
        validate(bigDecimalModel);
    }

    @Override
    public void onBigIntegerModel(final BigIntegerModel bigIntegerModel) {
        validate(bigIntegerModel);
    }

    @Override
    public void onBooleanModel(BooleanModel booleanModel) {
        validate(booleanModel);
    }

    @Override
    public void onByteModel(ByteModel byteModel) {
        validate(byteModel);
    }

    @Override
    public void onBlobModel(BlobModel blobModel) {
        validate(blobModel);
    }

    @Override
    public void onTimestampModel(TimestampModel timestampModel) {
        validate(timestampModel);
    }

    @Override
    public void onCharacterModel(CharacterModel characterModel) {
        validate(characterModel);
    }

    @Override
    public void onDoubleModel(DoubleModel doubleModel) {
        validate(doubleModel);
    }

    @Override
    public void onFloatModel(FloatModel floatModel) {
        validate(floatModel);
    }

    @Override
    public void onIntegerModel(IntegerModel integerModel) {
        validate(integerModel);
    }

    /**
     * Lists and maps are checked as whole models here; their member, key and value references
     * reach validate only through their own reference visits.
     */
    @Override
    public void onListModel(ListModel listModel) {
        validate(listModel);
    }

    @Override
    public void onLongModel(LongModel longModel) {
        validate(longModel);
    }

    @Override
    public void onMapModel(MapModel mapModel) {
        validate(mapModel);
    }

    @Override
    public void onOperationModel(OperationModel operationModel) {
        // Operations and services are routed too, so a rule meant only for data shapes has to skip
        // them explicitly.
        validate(operationModel);
    }

    @Override
    public void onReferenceModel(ReferenceModel referenceModel) {
        // A reference carries its own traits, separate from its target's, so a trait rule sees
        // traits attached to the member reference itself.
        validate(referenceModel);
    }

    @Override
    public void onServiceModel(ServiceModel serviceModel) {
        validate(serviceModel);
    }

    @Override
    public void onShortModel(ShortModel shortModel) {
        validate(shortModel);
    }

    @Override
    public void onStringModel(StringModel stringModel) {
        validate(stringModel);
    }

    @Override
    public void onStructureModel(StructureModel structureModel) {
        // Document and stream structures are not singled out here; any such distinction belongs in
        // validate.
        validate(structureModel);
    }

    /**
     * Invoked once per visit of any model kind listed above.
     */
    protected abstract void validate(Model model);
}

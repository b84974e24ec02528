/*
 * Gives each visitor callback it declares an empty body. A subclass such as
 * AbstractTraitsDefaulter then overrides only the model kinds it acts on, and the rest are
 * ignored.
 */
package com.amazon.coral.model;

/**
 * A model visitor that does nothing; subclasses override what they need.
 */
public abstract class AbstractModelVisitor implements ModelVisitor {

    /**
     * Unlike the per-model callbacks below, onBegin and onEnd receive the index itself rather than
     * one model.
     */
    @Override
    public void onBegin(ModelIndex index) {
    }

    @Override
    public void onEnd(ModelIndex index) {
    }

    @Override
    public void onBigDecimalModel(BigDecimalModel model) {
    }

    @Override
    public void onBigIntegerModel(BigIntegerModel model) {
    }

    @Override
    public void onBooleanModel(BooleanModel model) {
    }

    @Override
    public void onByteModel(ByteModel model) {
    }

    @Override
    public void onBlobModel(BlobModel model) {
    }

    @Override
    public void onTimestampModel(TimestampModel model) {
    }

    @Override
    public void onCharacterModel(CharacterModel model) {
    }

    @Override
    public void onDoubleModel(DoubleModel model) {
    }

    /**
     * EnvelopeModel, like BlobModel, extends Model directly rather than SimpleModel, yet each is
     * visited through its own callback.
     */
    @Override
    public void onEnvelopeModel(EnvelopeModel model) {
    }

    @Override
    public void onFloatModel(FloatModel model) {
    }

    @Override
    public void onIntegerModel(IntegerModel model) {
    }

    @Override
    public void onListModel(ListModel model) {
    }

    @Override
    public void onLongModel(LongModel model) {
    }

    @Override
    public void onMapModel(MapModel model) {
    }

    @Override
    public void onOperationModel(OperationModel model) {
    }

    @Override
    public void onReferenceModel(ReferenceModel model) {
    }

    @Override
    public void onServiceModel(ServiceModel model) {
    }

    @Override
    public void onShortModel(ShortModel model) {
    }

    @Override
    public void onStringModel(StringModel model) {
    }

    /**
     * Translation.accept calls none of these callbacks, so a visitor passed to it sees nothing for
     * a translation.
     */
    @Override
    public void onStructureModel(StructureModel model) {
    }
}

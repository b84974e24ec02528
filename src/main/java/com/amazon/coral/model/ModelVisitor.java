/*
 * Declares one callback per model interface, plus onBegin and onEnd around a whole index; an
 * implementation must provide every method, since none has a default.
 */
package com.amazon.coral.model;

/**
 * Visits a model index and each kind of model in it.
 */
public interface ModelVisitor {

    /**
     * ModelIndex.accept calls this before any per-model callback, and the same index is later
     * given to onEnd.
     */
    void onBegin(ModelIndex index);

    void onEnd(ModelIndex index);

    void onBigDecimalModel(BigDecimalModel model);

    void onBigIntegerModel(BigIntegerModel model);

    void onBooleanModel(BooleanModel model);

    void onByteModel(ByteModel model);

    void onBlobModel(BlobModel model);

    void onTimestampModel(TimestampModel model);

    void onCharacterModel(CharacterModel model);

    void onDoubleModel(DoubleModel model);

    void onEnvelopeModel(EnvelopeModel model);

    void onFloatModel(FloatModel model);

    void onIntegerModel(IntegerModel model);

    void onListModel(ListModel model);

    void onLongModel(LongModel model);

    void onMapModel(MapModel model);

    void onOperationModel(OperationModel model);

    void onReferenceModel(ReferenceModel model);

    void onServiceModel(ServiceModel model);

    void onShortModel(ShortModel model);

    void onStringModel(StringModel model);

    void onStructureModel(StructureModel model);
}

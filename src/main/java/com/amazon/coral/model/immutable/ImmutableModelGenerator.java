/*
 * Collects immutable copies of models as a visitor walk reaches them: each callback wraps the
 * visited model in the matching Immutable class and appends it to one list, which getModels then
 * exposes. ImmutableModelIndex hands a fresh generator to a ModelIndex's accept and reads the list
 * afterwards. Nothing here clears the list, so reusing one instance across several walks keeps the
 * copies from earlier walks.
 */
package com.amazon.coral.model.immutable;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.BigDecimalModel;
import com.amazon.coral.model.BigIntegerModel;
import com.amazon.coral.model.BlobModel;
import com.amazon.coral.model.BooleanModel;
import com.amazon.coral.model.ByteModel;
import com.amazon.coral.model.CharacterModel;
import com.amazon.coral.model.DoubleModel;
import com.amazon.coral.model.EnvelopeModel;
import com.amazon.coral.model.FloatModel;
import com.amazon.coral.model.IntegerModel;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.LongModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ReferenceModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.ShortModel;
import com.amazon.coral.model.StringModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.TimestampModel;

import java.util.ArrayList;

/**
 * A visitor to create a collection of ImmutableModels.
 *
 */
public class ImmutableModelGenerator
    extends AbstractModelVisitor {

    /**
     * Grows in visit order; a model visited twice is copied twice, since no callback checks for
     * duplicates.
     */
    private final ArrayList<ImmutableModel> models = new ArrayList<>();

    /**
     * Create an ImmutableModelGenerator.
     */
    public ImmutableModelGenerator() {

    }

    /**
     * Get the ImmutableModels that were discovered.
     *
     * @return A collection of ImmutableModels.
     */
    public Iterable<ImmutableModel> getModels() {
        // Returns the live list rather than a copy, so a caller holding it sees copies added by
        // later visits.
        return models;
    }

    @Override
    public void onBigDecimalModel(BigDecimalModel bigDecimalModel) {
        // Each callback builds its copy at once, so the copy reflects the visited model's state
        // when visited, not when getModels is read.
        models.add(new ImmutableBigDecimalModel(bigDecimalModel));
    }

    @Override
    public void onBigIntegerModel(BigIntegerModel bigIntegerModel) {
        models.add(new ImmutableBigIntegerModel(bigIntegerModel));
    }

    @Override
    public void onBooleanModel(BooleanModel booleanModel) {
        models.add(new ImmutableBooleanModel(booleanModel));
    }

    @Override
    public void onByteModel(ByteModel byteModel) {
        models.add(new ImmutableByteModel(byteModel));
    }

    @Override
    public void onBlobModel(BlobModel blobModel) {
        models.add(new ImmutableBlobModel(blobModel));
    }
    
    @Override
    public void onTimestampModel(TimestampModel timestampModel) {
        models.add(new ImmutableTimestampModel(timestampModel));
    }

    @Override
    public void onCharacterModel(CharacterModel characterModel) {
        models.add(new ImmutableCharacterModel(characterModel));
    }

    @Override
    public void onDoubleModel(DoubleModel doubleModel) {
        models.add(new ImmutableDoubleModel(doubleModel));
    }

    @Override
    public void onEnvelopeModel(EnvelopeModel envelopeModel) {
        models.add(new ImmutableEnvelopeModel(envelopeModel));
    }

    @Override
    public void onFloatModel(FloatModel floatModel) {
        models.add(new ImmutableFloatModel(floatModel));
    }

    @Override
    public void onIntegerModel(IntegerModel integerModel) {
        models.add(new ImmutableIntegerModel(integerModel));
    }

    @Override
    public void onListModel(ListModel listModel) {
        // The list copy carries its own copy of the member reference; that reference becomes a
        // separate entry here only if the walk also visits it through onReferenceModel.
        models.add(new ImmutableListModel(listModel));
    }

    @Override
    public void onLongModel(LongModel longModel) {
        models.add(new ImmutableLongModel(longModel));
    }

    @Override
    public void onMapModel(MapModel mapModel) {
        models.add(new ImmutableMapModel(mapModel));
    }

    @Override
    public void onOperationModel(OperationModel operationModel) {
        // The operation copy keeps its input, output and error ids as ids only; the models they
        // name are copied only when visited themselves.
        models.add(new ImmutableOperationModel(operationModel));
    }

    @Override
    public void onReferenceModel(ReferenceModel referenceModel) {
        models.add(new ImmutableReferenceModel(referenceModel));
    }

    @Override
    public void onServiceModel(ServiceModel serviceModel) {
        models.add(new ImmutableServiceModel(serviceModel));
    }

    @Override
    public void onShortModel(ShortModel shortModel) {
        models.add(new ImmutableShortModel(shortModel));
    }

    @Override
    public void onStringModel(StringModel stringModel) {
        models.add(new ImmutableStringModel(stringModel));
    }

    @Override
    public void onStructureModel(StructureModel structureModel) {
        // Structure copies land in the list like any other; ImmutableModelIndex later follows
        // their parent ids to build its compatibility sets.
        models.add(new ImmutableStructureModel(structureModel));
    }
}

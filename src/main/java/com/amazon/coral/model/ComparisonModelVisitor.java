/*
 * Checks that the models of a visited index match those of a source index, and throws a
 * RuntimeException at the first difference. While the target index is walked, every model callback
 * funnels into onModel. onModel finds the model with the same id in the source index, compares
 * traits in both directions with the nested traits visitor, then compares the two models and puts
 * XML renderings of both into the message on a mismatch. onEnd then checks the other direction:
 * every source id must be present in the target index. Together the two checks catch a model
 * present on only one side.
 */
package com.amazon.coral.model;

import com.amazon.coral.model.xml.XmlModelGenerator;
import com.amazon.coral.model.xml.XmlTraitsGenerator;

/**
 * A {@link ModelVisitor} that compares models in two source trees.
 */
public class ComparisonModelVisitor implements ModelVisitor {

    /**
     * Expected side of the comparison; each visited model is looked up here by id, and onEnd walks
     * all of its ids.
     */
    private final ModelIndex sourceIndex;

    public ComparisonModelVisitor(final ModelIndex sourceIndex) {
        if (sourceIndex == null) {
            throw new IllegalArgumentException();
        }

        this.sourceIndex = sourceIndex;
    }

    /**
     * Nothing to prepare, since the only state is the source index given at construction.
     */
    @Override
    public void onBegin(final ModelIndex index) {
    }

    /**
     * Each typed callback, this one included, hands its model to onModel, so every kind of model
     * gets the same id, traits and equality checks.
     */
    @Override
    public void onBigDecimalModel(final BigDecimalModel bigDecimalModel) {
        this.onModel(bigDecimalModel);
    }

    @Override
    public void onBigIntegerModel(final BigIntegerModel bigIntegerModel) {
        this.onModel(bigIntegerModel);
    }

    @Override
    public void onBooleanModel(final BooleanModel booleanModel) {
        this.onModel(booleanModel);
    }

    @Override
    public void onByteModel(final ByteModel byteModel) {
        this.onModel(byteModel);
    }

    @Override
    public void onBlobModel(final BlobModel blobModel) {
        this.onModel(blobModel);
    }

    @Override
    public void onTimestampModel(final TimestampModel timestampModel) {
        this.onModel(timestampModel);
    }

    @Override
    public void onCharacterModel(final CharacterModel characterModel) {
        this.onModel(characterModel);
    }

    @Override
    public void onDoubleModel(final DoubleModel doubleModel) {
        this.onModel(doubleModel);
    }

    @Override
    public void onEnvelopeModel(final EnvelopeModel envelopeModel) {
        this.onModel(envelopeModel);
    }

    @Override
    public void onFloatModel(final FloatModel floatModel) {
        this.onModel(floatModel);
    }

    @Override
    public void onIntegerModel(final IntegerModel integerModel) {
        this.onModel(integerModel);
    }

    @Override
    public void onListModel(final ListModel listModel) {
        this.onModel(listModel);
    }

    @Override
    public void onLongModel(final LongModel longModel) {
        this.onModel(longModel);
    }

    @Override
    public void onMapModel(final MapModel mapModel) {
        this.onModel(mapModel);
    }

    @Override
    public void onOperationModel(final OperationModel operationModel) {
        this.onModel(operationModel);
    }

    @Override
    public void onReferenceModel(final ReferenceModel referenceModel) {
        this.onModel(referenceModel);
    }

    @Override
    public void onServiceModel(final ServiceModel serviceModel) {
        this.onModel(serviceModel);
    }

    @Override
    public void onShortModel(final ShortModel shortModel) {
        this.onModel(shortModel);
    }

    @Override
    public void onStringModel(final StringModel stringModel) {
        this.onModel(stringModel);
    }

    @Override
    public void onStructureModel(final StructureModel structureModel) {
        this.onModel(structureModel);
    }

    /**
     * The visit only covers models in the target index, so a source model absent from the target
     * would never reach onModel; this loop catches that case once the walk is over.
     */
    @Override
    public void onEnd(final ModelIndex index) {
        for (final Model.Id id : sourceIndex.getModels()) {
            if (index.getModel(id) == null) {
                throw new RuntimeException("Target index did not contain " + id);
            }
        }
    }

    /**
     * Throws when the target model's id has no match in the source index; otherwise it runs the
     * trait checks and then the model check, so a traits difference is reported with its own
     * traits-level message.
     */
    private void onModel(final Model model) {
        final Model sourceModel = sourceIndex.getModel(model.getId());

        if (sourceModel == null) {
            throw new RuntimeException("Source index did not contain " + model);
        }

        // First pass visits the target's traits and looks each one up on the source model; the
        // second pass swaps the roles, so a traits type present on only one side fails in one of
        // the two passes.
        model.accept(new ComparisonTraitsVisitor(sourceModel, model, false));
        sourceModel.accept(new ComparisonTraitsVisitor(model, sourceModel, true));

        if (!sourceModel.equals(model)) {
            final StringBuilder sourceXml = new StringBuilder();
            final StringBuilder targetXml = new StringBuilder();

            // Both models are rendered to XML only on a mismatch, so the message can show the two
            // side by side.
            sourceModel.accept(new XmlModelGenerator(sourceXml, false));
            model.accept(new XmlModelGenerator(targetXml, false));

            throw new RuntimeException("Models don't match: "
                    + "\nsource-model: " + sourceModel
                    + "\n target-model: " + model
                    + "\nsource-xml:\n" + sourceXml
                    + "\ntarget-xml:\n" + targetXml);
        }
    }

    /**
     * Checks each traits object of the visited model against the traits of the same type on the
     * other model, and fails on a missing or unequal one.
     */
    private static class ComparisonTraitsVisitor implements TraitsVisitor {

        private final Model sourceModel;
        private final Model targetModel;
        /**
         * True when the visitor runs over the source model's traits; then the labels in messages
         * and the order of the reported traits are swapped so "source" still means the source
         * index.
         */
        private final boolean reverseSourceTarget;

        public ComparisonTraitsVisitor(
                final Model sourceModel, final Model targetModel, final boolean reverseSourceTarget) {
            if (sourceModel == null) {
                throw new IllegalArgumentException();
            }
            if (targetModel == null) {
                throw new IllegalArgumentException();
            }

            this.sourceModel = sourceModel;
            this.targetModel = targetModel;
            this.reverseSourceTarget = reverseSourceTarget;
        }

        @Override
        public void visit(final Traits traits) {
            this.onTraits(traits);
        }

        private void onTraits(Traits traits) {
            // Matching is by traits type only, so the counterpart is whatever the other model
            // returns for that type.
            Traits sourceTraits = sourceModel.getTraits(traits.getTraitsType());

            if (sourceTraits == null) {
                // Example: in the forward pass (flag false), a traits type on the target but not
                // the source yields "Traits found on target model but not on source model".
                final String sourceName = (reverseSourceTarget ? "target" : "source");
                final String targetName = (reverseSourceTarget ? "source" : "target");

                throw new RuntimeException("Traits found on " + targetName + " model but not on "
                        + sourceName + " model. Traits: " + traits + " Model: " + targetModel);
            }

            if (!sourceTraits.equals(traits)) {
                final StringBuilder sourceXml = new StringBuilder();
                final StringBuilder targetXml = new StringBuilder();
                // In the reverse pass, traits belongs to the source index, so swapping makes
                // source-traits and target-traits in the message name the right side.
                if (reverseSourceTarget) {
                    Traits tmp = sourceTraits;
                    sourceTraits = traits;
                    traits = tmp;
                }
                sourceTraits.accept(new XmlTraitsGenerator(sourceXml, sourceModel));
                traits.accept(new XmlTraitsGenerator(targetXml, targetModel));

                throw new RuntimeException("Traits mismatch for model: " + targetModel
                        + ", traitsType: " + traits.getTraitsType()
                        + "\nsource-traits: " + sourceTraits
                        + "\ntarget-traits: " + traits
                        + "\nsource-xml:\n" + sourceXml
                        + "\ntarget-xml:\n" + targetXml);
            }
        }
    }
}

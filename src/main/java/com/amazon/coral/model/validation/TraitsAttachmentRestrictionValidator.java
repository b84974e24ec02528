/*
 * Checks that one trait type sits only on the model kinds it allows. The constructor resolves the
 * allowed model classes once from the trait class, and each visit handler sends its model to the
 * shared private check, which ignores models without the trait. When no allowed class matches,
 * error throws a ModelValidationException, which ends the walk at the first bad model. Subclasses
 * can read traitsClass and override single handlers or error to add rules of their own.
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
import com.amazon.coral.model.EnvelopeModel;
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
import com.amazon.coral.model.Traits;

import java.util.Collection;

/**
 * Base of the trait validators: walks the models carrying one trait type and reports, through
 * {@link #error(Model)}, each one whose kind is not among the trait's {@code @Trait} targets.
 */
public abstract class TraitsAttachmentRestrictionValidator extends AbstractModelVisitor {
    /**
     * Protected so that subclasses can look up the same trait and name it in their own messages.
     */
    protected final Class<? extends Traits> traitsClass;
    private final Collection<Class<? extends Model>> validModels;

    protected TraitsAttachmentRestrictionValidator(Class<? extends Traits> traitsClass) {
        this.traitsClass = traitsClass;
        // Resolved once per validator instance, so every model visited is checked against the same
        // list without asking the resolver again.
        this.validModels = new AnnotationBasedTraitsValidAttachmentResolver()
                .resolveValidModelAttachments(traitsClass);
    }

    private void onModel(Model model) {
        Traits trait = model.getTraits(traitsClass);
        // A model without this trait is never checked, whatever its kind.
        if (trait == null) {
            return;
        }

        for (Class<? extends Model> validModel : validModels) {
            // isAssignableFrom also accepts subtypes. For UnionTraits, whose target is
            // StructureModel, a model whose class implements StructureModel returns here, while a
            // ListModel carrying the union trait matches nothing and goes on to error.
            if (validModel.isAssignableFrom(model.getClass())) {
                return;
            }
        }

        // Also reached for every model that carries the trait when validModels is empty, because
        // the loop then never returns.
        error(model);
    }

    /**
     * Reports a model that carries the trait but is not a valid target; always throws.
     */
    protected void error(Model model) {
        // The message shows the trait through Class.toString, for example "class
        // com.amazon.coral.model.UnionTraits", followed by the allowed classes in the collection's
        // own toString form.
        throw new ModelValidationException(String.format("%s can only be applied to models of type %s, not to %s",
                traitsClass.toString(), validModels.toString(), model));
    }

    /**
     * Every model kind is checked; a subclass that overrides a handler takes over that kind.
     */
    @Override
    public void onBigDecimalModel(BigDecimalModel m) {
        onModel(m);
    }

    @Override
    public void onBigIntegerModel(BigIntegerModel m) {
        onModel(m);
    }

    @Override
    public void onBooleanModel(BooleanModel m) {
        onModel(m);
    }

    @Override
    public void onByteModel(ByteModel m) {
        onModel(m);
    }

    @Override
    public void onBlobModel(BlobModel m) {
        onModel(m);
    }

    @Override
    public void onTimestampModel(TimestampModel m) {
        onModel(m);
    }

    @Override
    public void onCharacterModel(CharacterModel m) {
        onModel(m);
    }

    @Override
    public void onDoubleModel(DoubleModel m) {
        onModel(m);
    }

    @Override
    public void onEnvelopeModel(EnvelopeModel m) {
        onModel(m);
    }

    @Override
    public void onFloatModel(FloatModel m) {
        onModel(m);
    }

    @Override
    public void onIntegerModel(IntegerModel m) {
        onModel(m);
    }

    @Override
    public void onListModel(ListModel m) {
        onModel(m);
    }

    @Override
    public void onLongModel(LongModel m) {
        onModel(m);
    }

    @Override
    public void onMapModel(MapModel m) {
        onModel(m);
    }

    @Override
    public void onOperationModel(OperationModel m) {
        onModel(m);
    }

    @Override
    public void onReferenceModel(ReferenceModel m) {
        onModel(m);
    }

    @Override
    public void onServiceModel(ServiceModel m) {
        onModel(m);
    }

    @Override
    public void onShortModel(ShortModel m) {
        onModel(m);
    }

    @Override
    public void onStringModel(StringModel m) {
        onModel(m);
    }

    @Override
    public void onStructureModel(StructureModel m) {
        onModel(m);
    }
}

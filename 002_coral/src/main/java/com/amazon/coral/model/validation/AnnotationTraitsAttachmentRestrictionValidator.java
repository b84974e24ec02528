package com.amazon.coral.model.validation;

import com.amazon.coral.annotation.customtrait.Trait;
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

import java.util.LinkedList;
import java.util.List;

/**
 * ModelVisitor used to walk through Traits of a specific type and determine
 * if they are attached to an invalid {@link Model}.
 */
public final class AnnotationTraitsAttachmentRestrictionValidator extends AbstractModelVisitor {
    /**
     * Only this trait type is checked; the valid targets are fixed once in the constructor.
     */
    private Class<? extends Traits> traitClass;
    private List<Class<? extends Model>> validModels = new LinkedList<>();

    @SuppressWarnings("unchecked")
    public AnnotationTraitsAttachmentRestrictionValidator(Class<? extends Traits> traitClass) {
        this.traitClass = traitClass;

        // Non-Model targets are dropped. An empty list means any model carrying the trait fails. A
        // missing annotation allows every Model.
        Trait traitAnnotation = traitClass.getAnnotation(Trait.class);
        if (traitAnnotation != null) {
            Class<?>[] clazzes = traitAnnotation.targets();
            for (Class<?> clazz : clazzes) {
                if (Model.class.isAssignableFrom(clazz)) {
                    validModels.add((Class<? extends Model>) clazz);
                }
            }
        } else {
            validModels.add(Model.class);
        }
    }

    /**
     * Models without this trait always pass. A model with it passes when its runtime class is a
     * subtype of any valid target.
     */
    private void onModel(Model model) {
        Traits trait = model.getTraits(traitClass);
        if (trait == null) {
            return;
        }

        // With targets {StructureModel}, a StructureModel passes, while a ListModel carrying the
        // trait throws ModelValidationException.
        for (Class<? extends Model> validModel : validModels) {
            if (validModel.isAssignableFrom(model.getClass())) {
                return;
            }
        }

        // If none of the valid models matched the provided model type
        // then throw
        throw new ModelValidationException(
                String.format("%s can only be applied to models of type %s", traitClass.toString(), validModels.toString()));
    }

    /**
     * onModel is private, so only the model kinds overridden in this class are checked.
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

package com.amazon.coral.envelope;

import com.amazon.coral.model.JavaTraits;
import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.basic.BasicModel;

/**
 * A {@link TranslationModel} for a class: its id is the class's package and simple name, and its
 * {@link JavaTraits} name the class.
 */
public class Translation extends BasicModel implements TranslationModel {
    private static final long serialVersionUID = 1L;

    private final Class<?> translationClass;

    public Translation(Class<?> translationClass) {
        super(TranslationModel.class);
        this.translationClass = translationClass;
        setId(new Id(translationClass.getSimpleName(), translationClass.getPackageName() + "#"));
        setTraits(new JavaTraits(JavaTraits.class, getId(), "", null, translationClass.getName()));
    }

    @Override
    public Class<?> getTranslationClass() {
        return translationClass;
    }

    /**
     * Visits nothing: a model visitor has no call for translations.
     */
    @Override
    public void accept(ModelVisitor visitor) {
    }
}

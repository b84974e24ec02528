package com.amazon.coral.envelope;

import com.amazon.coral.model.Model;

/**
 * The model of values that are objects of one Java class, serialized as a whole.
 */
public interface TranslationModel extends Model {

    Class<?> getTranslationClass();
}

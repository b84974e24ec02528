/*
 * Reads the targets of a trait class's @Trait annotation and returns those that are Model subtypes
 * as the models the trait may be attached to.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.Traits;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Determines which {@link Model} types a given {@link Traits} class can be attached to
 */
final class AnnotationBasedTraitsValidAttachmentResolver implements TraitsValidAttachmentResolver {
    private static final Logger LOG = LogManager.getLogger(AnnotationBasedTraitsValidAttachmentResolver.class);

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Class<? extends Model>> resolveValidModelAttachments(Class<? extends Traits> traitClass) {
        Trait traitAnnotation = traitClass.getAnnotation(Trait.class);
        Collection<Class<? extends Model>> validModels = new ArrayList<>();

        if (traitAnnotation != null) {
            Class<?>[] clazzes = traitAnnotation.targets();
            for (Class<?> clazz : clazzes) {
                // Targets that are not Model subtypes are dropped without logging. An empty
                // targets array, or one with no Model subtypes, yields an empty collection.
                if (Model.class.isAssignableFrom(clazz)) {
                    validModels.add((Class<? extends Model>) clazz);
                }
            }
        } else {
            LOG.warn(
                    "No @Trait annotation present on class {} - no way to verify that this trait has been attached"
                            + " to the correct shape",
                    traitClass.getCanonicalName());
            // Without the annotation, the result after the warning holds Model itself, the
            // broadest model type, rather than being empty.
            validModels.add(Model.class);
        }

        return validModels;
    }
}

package com.amazon.coral.model;

import com.amazon.coral.model.xml.DefaultTraitsBuilder;
import com.amazon.coral.model.xml.TraitsBuilder;

/**
 * Gives a new instance of the builder named by {@code @UseTraitsBuilder}, or else a
 * {@link DefaultTraitsBuilder} for the class. Never returns null.
 */
class ReflectiveTraitsBuilderResolver implements TraitsBuilderResolver {

    @Override
    public TraitsBuilder getBuilderFor(final Class<? extends Traits> type) {
        final UseTraitsBuilder use = type.getAnnotation(UseTraitsBuilder.class);
        if (use == null) {
            return new DefaultTraitsBuilder().withClass(type);
        }
        try {
            return use.value().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + use.value() + " for " + type, e);
        }
    }
}

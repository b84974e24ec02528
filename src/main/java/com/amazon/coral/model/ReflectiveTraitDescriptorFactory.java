/*
 * Descriptor factory that reads a trait class's @Trait annotation and property map once, then
 * answers name, property and instance requests from them.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.xml.Definition;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Describes a trait class from its {@code @Trait} annotation and its {@code @TraitProperty}
 * getters. Trait elements are built by the class's {@code @UseTraitsBuilder} builder, or by the
 * default builder.
 */
public class ReflectiveTraitDescriptorFactory implements TraitDescriptorFactory {

    @Override
    public TraitDescriptor create(final Class<? extends Traits> type) {
        final Trait trait = type.getAnnotation(Trait.class);
        if (trait == null) {
            // A class without @Trait has no XML name, so it cannot be described.
            throw new IllegalArgumentException(type + " has no @Trait annotation");
        }
        // Resolved once per descriptor; getProperty and getProperties both read this same map.
        final Map<String, TraitPropertyDescriptor> properties =
            CachingTraitPropertyResolver.getInstance().getPropertiesFor(type);

        return new TraitDescriptor() {
            @Override
            public String getName() {
                // Locale.ROOT keeps the lower-casing independent of the default locale;
                // "paginatedItems" becomes "paginateditems".
                return trait.name().toLowerCase(Locale.ROOT);
            }

            @Override
            public TraitPropertyDescriptor getProperty(final String name) {
                return properties.get(name);
            }

            @Override
            public Collection<TraitPropertyDescriptor> getProperties() {
                return properties.values();
            }

            @Override
            public Traits newInstance(final Definition root, final Definition d) {
                // The builder is looked up on every call, so each trait element goes through the
                // resolver for its class.
                return CachingTraitsBuilderResolver.getInstance().getBuilderFor(type).build(root, d);
            }
        };
    }
}

package com.amazon.coral.model.xml;

import com.amazon.coral.model.TraitDescriptor;
import com.amazon.coral.model.Traits;

/**
 * Gives the qualified XML name of a trait: "prefix:name", or "name" for the empty prefix.
 */
public class TraitNamespaceResolver {

    public String getFullyQualifiedXmlName(final Traits traits, final TraitDescriptor descriptor) {
        return getFullyQualifiedXmlName(traits.getNamespace(), descriptor.getName());
    }

    public static String getFullyQualifiedXmlName(final String prefix, final String name) {
        return prefix.isEmpty() ? name : prefix + ":" + name;
    }
}

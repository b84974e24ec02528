package com.amazon.coral.model;

import com.amazon.coral.model.xml.Definition;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the trait repository of a definition: the built-in traits without prefix, and the traits
 * of each package that the root declares as {@code xmlns:p="<CoralTraitUri>"} under prefix p.
 * Prefixes are lower-cased, as element names are.
 */
public class DefinitionTraitRepositoryFactory {

    private static final String XMLNS = "xmlns:";

    private final TraitsResolver resolver;

    public DefinitionTraitRepositoryFactory() {
        this.resolver = new GeneralTraitsResolver();
    }

    public TraitRepository create(final Definition root) {
        final Map<String, String> packageToPrefix = new HashMap<>();
        packageToPrefix.put(Traits.class.getPackage().getName(), "");
        for (final String attribute : root.getAttributes()) {
            if (attribute.startsWith(XMLNS)) {
                final CoralTraitUri uri = CoralTraitUri.fromUri(root.getAttribute(attribute));
                if (uri != null) {
                    packageToPrefix.put(uri.getPackage(), attribute.substring(XMLNS.length()).toLowerCase());
                }
            }
        }
        return new TraitRepository(resolver.getTraits(packageToPrefix));
    }
}

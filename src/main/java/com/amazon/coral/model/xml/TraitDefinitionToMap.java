package com.amazon.coral.model.xml;

import java.util.Map;

/**
 * Converts a trait element into its property values by property name. Each call uses a new
 * visitor, so one converter serves every element of its trait class.
 */
class TraitDefinitionToMap implements DefinitionConversionStrategy<Map<String, String>> {

    private final TraitInformation traitInformation;
    private final DefinitionAttributeValidationStrategy strategy;

    TraitDefinitionToMap(final TraitInformation traitInformation,
                         final DefinitionAttributeValidationStrategy strategy) {
        this.traitInformation = traitInformation;
        this.strategy = strategy;
    }

    @Override
    public Map<String, String> convert(final Definition d) {
        final MappableDefinition visitor = new MapConvertingDefinitionVisitor(traitInformation, strategy);
        visitor.visit(d);
        return visitor.asMap();
    }
}

package com.amazon.coral.model.xml;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.collect.Maps.newHashMap;
import static java.util.Collections.unmodifiableMap;

import com.amazon.coral.model.TraitDescriptor;
import com.amazon.coral.model.TraitPropertyDescriptor;

import java.util.Map;

/**
 * A class that converts all the properties of a {@link Definition}
 * into key-value String pairs. This visits every child of the
 * input, and interprets an input as follows:
 * 
 * <ol>
 *  <li>Validates the {@link Definition}'s attributes as required.</li>
 *  <li>Figures out which {@link TraitPropertyDescriptor} is appropriate
 *  for the property.</li>
 *  <li>Extracts the value associated with the {@link TraitPropertyDescriptor}'s
 *  {@link TraitPropertyDescriptor#getAttributeName() attribute name}</li>
 *  <li>Stores the value in the resultant map with the key given by the
 *  {@link Definition}'s name.</li>
 * </ol>
 * 
 * The {@link DefinitionAttributeValidationStrategy} used is responsible
 * for verifying that a {@link Definition} has the correct number and type of
 * attributes.
 */
final class MapConvertingDefinitionVisitor implements MappableDefinition {

    private final TraitDescriptor descriptor;
    private final Map<String, String> propertyNamesToValues;
    private final DefinitionAttributeValidationStrategy strategy;

    /**
     * Create a new {@link MapConvertingDefinitionVisitor}.
     * 
     * @param traitInformation the {@link TraitInformation} that will
     * help us interpret a {@link Definition}.
     * @param strategy the {@link DefinitionAttributeValidationStrategy} that
     * will validate definitions we've visited
     */
    MapConvertingDefinitionVisitor(final TraitInformation traitInformation,
                                   final DefinitionAttributeValidationStrategy strategy) {

        checkArgument(traitInformation != null, "traitInformation cannot be null");
        checkArgument(traitInformation.getTraitDescriptor() != null, "trait descriptor cannot be null");
        descriptor = traitInformation.getTraitDescriptor();

        checkArgument(descriptor.getName() != null, "trait descriptor should have a name");
        propertyNamesToValues = newHashMap();

        this.strategy = strategy;
    }

    @Override
    public Map<String, String> asMap() {
        // A read-only view, so it also shows properties added by later visits.
        return unmodifiableMap(propertyNamesToValues);
    }

    @Override
    public void visit(final Definition d) {

        checkArgument(
            d != null,
            "cannot visit null"
        );

        String traitName = extractTraitName(d);

        checkArgument(
            d.getChildren() != null,
            "should not get definition with null children"
        );

        for (Definition propertyDef : d.getChildren()) {
            populateMapWithProperty(traitName, propertyDef);
        }
    }

    private String extractTraitName(final Definition d) {

        checkArgument(d.getName() != null, "should not get definition without a name");
        String name = d.getName();
        String traitName =  descriptor.getName();

        // Suffix match on the lowercased element name, so "ns:foo" matches a descriptor named
        // "foo".
        if(!name.toLowerCase().endsWith(traitName)) {

            throw new NoTraitClassDefinedException(d);
        }
        return traitName;
    }

    private void populateMapWithProperty(final String traitName,
                                         final Definition propertyDef) {
        String propertyName = propertyDef.getName();
        // The attribute name is lowercased before validation and lookup.
        String attributeName = getAttributeName(traitName, propertyDef).toLowerCase();
        strategy.validate(propertyDef, attributeName);

        // Keys are element names as written, so "Value" and "value" are separate keys. Repeating
        // the same name throws.
        if (!propertyNamesToValues.containsKey(propertyName)) {
            // Stores null when the attribute is absent and the strategy allowed that.
            propertyNamesToValues.put(propertyName, propertyDef.getAttribute(attributeName));
        } else {
            throw new DuplicateTraitPropertiesException(traitName, propertyDef);
        }
    }

    private String getAttributeName(final String traitName,
                                    final Definition propertyDef) {
        // The descriptor lookup uses the raw element name, not a lowercased one.
        TraitPropertyDescriptor propertyDescriptor = descriptor.getProperty(
            propertyDef.getName()
        );

        if (propertyDescriptor == null) {
            throw new NoMatchingTraitPropertyException(traitName, propertyDef);
        }

        return propertyDescriptor.getAttributeName();
    }
}

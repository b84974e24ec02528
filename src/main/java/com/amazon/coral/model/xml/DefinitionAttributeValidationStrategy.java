package com.amazon.coral.model.xml;

/**
 * Checks an attribute of a definition element, and throws if it rejects the element.
 */
public interface DefinitionAttributeValidationStrategy {

    void validate(Definition d, String attributeName);
}

package com.amazon.coral.model.xml;

/**
 * Accepts an element that carries the attribute exactly once, besides an optional comment.
 */
class ReferenceResolutionValidator implements DefinitionAttributeValidationStrategy {

    @Override
    public void validate(final Definition d, final String attributeName) {
        new SingletonAttributeDefinitionValidator(attributeName).visit(d);
    }
}

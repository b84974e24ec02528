package com.amazon.coral.model.xml;

import com.amazon.coral.model.ModelIndexFactoryException;

/**
 * Thrown when an element carries an attribute it may not have.
 */
public class DefinitionContainsUnsupportedAttributeException extends ModelIndexFactoryException {
    private static final long serialVersionUID = 1L;

    public DefinitionContainsUnsupportedAttributeException(final String attribute, final Definition d) {
        super("Unsupported attribute '" + attribute + "' in '" + d.getName() + "' @" + d.getSource());
    }
}

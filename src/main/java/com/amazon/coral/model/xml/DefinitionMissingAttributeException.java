package com.amazon.coral.model.xml;

import com.amazon.coral.model.ModelIndexFactoryException;

/**
 * Thrown when an element has no attributes but needs one.
 */
public class DefinitionMissingAttributeException extends ModelIndexFactoryException {
    private static final long serialVersionUID = 1L;

    public DefinitionMissingAttributeException(final String expected, final Definition d) {
        super("Missing '" + expected + "' attribute in '" + d.getName() + "' @" + d.getSource());
    }
}

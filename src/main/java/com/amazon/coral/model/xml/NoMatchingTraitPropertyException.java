package com.amazon.coral.model.xml;

import com.amazon.coral.model.ModelIndexFactoryException;

/**
 * Thrown when a trait element holds a property, or lacks an attribute, that the trait does not know.
 */
public class NoMatchingTraitPropertyException extends ModelIndexFactoryException {
    private static final long serialVersionUID = 1L;

    public NoMatchingTraitPropertyException(final String name, final Definition d) {
        super("Element '" + d.getName() + "' does not match '" + name + "' @" + d.getSource());
    }
}

package com.amazon.coral.model.xml;

import com.amazon.coral.model.ModelIndexFactoryException;

/**
 * Thrown when a trait property or attribute is given more than once.
 */
public class DuplicateTraitPropertiesException extends ModelIndexFactoryException {
    private static final long serialVersionUID = 1L;

    public DuplicateTraitPropertiesException(final String name, final Definition d) {
        super("Duplicate '" + name + "' at element '" + d.getName() + "' @" + d.getSource());
    }
}

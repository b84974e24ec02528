package com.amazon.coral.model.xml;

import com.amazon.coral.model.ModelIndexFactoryException;

/**
 * Thrown when a trait element does not name the trait class it is converted for.
 */
public class NoTraitClassDefinedException extends ModelIndexFactoryException {
    private static final long serialVersionUID = 1L;

    public NoTraitClassDefinedException(final Definition d) {
        super("No trait class defined for '" + d.getName() + "' @" + d.getSource());
    }
}

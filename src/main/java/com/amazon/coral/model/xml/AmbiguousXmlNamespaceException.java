package com.amazon.coral.model.xml;

/**
 * Thrown when one XML prefix is used by traits of two packages.
 */
public class AmbiguousXmlNamespaceException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    public AmbiguousXmlNamespaceException(final String xmlns, final String traitPackage, final String firstPackage) {
        super("XML prefix '" + xmlns + "' is used by traits of both " + firstPackage + " and " + traitPackage);
    }
}

/*
 * Validates one model at a time through the validate hook of MultiplexingValidator. The model must
 * carry XmlNamespaceTraits and its namespace must parse as a java.net.URI; otherwise
 * ModelValidationException is thrown.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.XmlNamespaceTraits;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Validator for {@link com.amazon.coral.model.XmlNamespaceTraits}.
 * Unlike other Xml traits, this trait doesn't carry an element name along with it.
 */
public final class XmlNamespaceTraitsValidator extends MultiplexingValidator {

    @Override
    protected void validate( final Model model ) {
        XmlNamespaceTraits namespaceTraits = model.getTraits( XmlNamespaceTraits.class );
        if( namespaceTraits == null ) {
            throw new ModelValidationException( "Xml namespace traits missing for model " + model );
        }

        String xmlNamespace = namespaceTraits.getXmlNamespace();

        try {
            // Only syntax is checked: a string containing a space, such as "a b", throws
            // URISyntaxException, while a relative reference passes.
            new URI( xmlNamespace );
        } catch( URISyntaxException ex ) {
            throw new ModelValidationException( "Invalid XML namespace URI '" + xmlNamespace
                                                 + "' for model " + model );
        }
    }

}

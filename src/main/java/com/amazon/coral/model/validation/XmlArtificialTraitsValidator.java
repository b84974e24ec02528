/*
 * Requires every map model to carry XmlArtificialTraits whose XML name is accepted by
 * XmlNameTraitsValidator.isValidNCName and whose namespace java.net.URI can parse. The first
 * failure throws ModelValidationException.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.XmlArtificialTraits;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Makes sure a {@link com.amazon.coral.model.MapModel} has a valid XML artificial type trait
 */
public final class XmlArtificialTraitsValidator extends AbstractModelVisitor {

    @Override
    public void onMapModel(final MapModel model) {
        XmlArtificialTraits xmlArtificialTraits = model.getTraits(XmlArtificialTraits.class);
        
        // A missing trait is an error here, unlike in validators that skip models lacking their
        // trait.
        if (xmlArtificialTraits == null) {
            throw new ModelValidationException("Xml Artificial traits are mandatory for map model " + model);
        }

        String xmlName = xmlArtificialTraits.getXmlName();
        String xmlNamespace = xmlArtificialTraits.getXmlNamespace();

        if (!XmlNameTraitsValidator.isValidNCName(xmlName)) {
            throw new ModelValidationException(
                    "Unsupported XML name: '" + xmlName + "' for model " + model);
        }

        try {
            // URI parsing checks syntax only, so relative references pass and nothing is fetched.
            new URI(xmlNamespace);
        } catch (URISyntaxException e) {
            throw new ModelValidationException("Invalid XML namespace URI '" + xmlNamespace
                    + "' for model " + model);
        }
    }
}

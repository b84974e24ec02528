package com.amazon.coral.model.validation;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.XmlTraits;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class applies some very basic validation for the {@link com.amazon.coral.model.XmlTraits}. More specifically,
 * it makes sure that the {@link com.amazon.coral.model.XmlTraits} are present and carry a valid XML name and a valid
 * namespace URI.
 */
public final class XmlTraitsValidator extends MultiplexingValidator {

    @Override
    protected void validate(final Model model) {
        XmlTraits xmlTraits = model.getTraits(XmlTraits.class);
        if (xmlTraits == null) {
            throw new ModelValidationException("Xml traits missing for model " + model);
        }

        String xmlName = xmlTraits.getXmlName();
        String xmlNamespace = xmlTraits.getXmlNamespace();

        // The name is checked before the namespace, so a model that is bad in both reports only
        // the name.
        if (!XmlNameTraitsValidator.isValidNCName(xmlName)) {
            throw new ModelValidationException(
                    "Unsupported XML name: '" + xmlName + "' for model " + model);
        }

        try {
            // Relative references pass because the URI check is syntax only. A null namespace
            // throws NullPointerException from the URI constructor, outside this catch.
            new URI(xmlNamespace);
        } catch (URISyntaxException e) {
            throw new ModelValidationException("Invalid XML namespace URI '" + xmlNamespace
                    + "' for model " + model);
        }
    }
}

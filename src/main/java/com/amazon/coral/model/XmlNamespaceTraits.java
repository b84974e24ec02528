/*
 * Stores the XML namespace given by the required xmlnamespace property, for any model kind, and
 * attaches XmlNamespaceTraitsValidator for index-wide checks. Equals compares the namespace and
 * then the inherited fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.XmlNamespaceTraitsValidator;

import java.util.Objects;

/**
 * XML namespace URI of a model.
 */
@Trait(name = "xmlnamespace", targets = Model.class)
@UseTraitValidator(XmlNamespaceTraitsValidator.class)
public class XmlNamespaceTraits extends AbstractTraits {
    private final String xmlNamespace;

    @ValidTrait(requires = "xmlnamespace")
    public XmlNamespaceTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "xmlnamespace") final String xmlNamespace) {
        super(type, target, namespace, source);
        this.xmlNamespace = xmlNamespace;
    }

    @TraitProperty(name = "xmlnamespace")
    public String getXmlNamespace() {
        return xmlNamespace;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XmlNamespaceTraits)) {
            return false;
        }
        final XmlNamespaceTraits r = (XmlNamespaceTraits) o;
        // The comparison is null-safe, so two traits whose namespaces are both null are equal
        // here, and a mismatch short-circuits before super.equals runs.
        if (!Objects.equals(xmlNamespace, r.xmlNamespace)) {
            return false;
        }
        return super.equals(o);
    }
}

/*
 * Stores the XML element name given by the required xmlname property, for any model kind, and
 * attaches XmlNameTraitsValidator for index-wide checks. Equals compares that name and then the
 * inherited fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.XmlNameTraitsValidator;

import java.util.Objects;

/**
 * XML element name of a model or member.
 */
@Trait(name = "xmlname", targets = Model.class)
@UseTraitValidator(XmlNameTraitsValidator.class)
public class XmlNameTraits extends AbstractTraits {
    private final String xmlName;

    @ValidTrait(requires = "xmlname")
    public XmlNameTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "xmlname") final String xmlName) {
        super(type, target, namespace, source);
        this.xmlName = xmlName;
    }

    @TraitProperty(name = "xmlname")
    public String getXmlName() {
        return xmlName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XmlNameTraits)) {
            return false;
        }
        final XmlNameTraits r = (XmlNameTraits) o;
        // Names are compared with Objects.equals, so null matches null, and a mismatch returns
        // early without consulting the base class.
        if (!Objects.equals(xmlName, r.xmlName)) {
            return false;
        }
        return super.equals(o);
    }
}

/*
 * Carries an XML name and namespace for a map model, set from the xmlname and xmlnamespace
 * properties, both of which the ValidTrait annotation requires. XmlArtificialTraitsValidator is
 * attached to check the trait over a model index. Equality compares both strings null-safely, then
 * the inherited state.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.XmlArtificialTraitsValidator;

import java.util.Objects;

/**
 * XML name and namespace of the element type that a map's entries are written as; the type is
 * not declared in the model, hence artificial.
 */
@Trait(name = "xmlartificial", targets = MapModel.class)
@UseTraitValidator(XmlArtificialTraitsValidator.class)
public class XmlArtificialTraits extends AbstractTraits {
    private final String xmlName;
    private final String xmlNamespace;

    /**
     * Both properties must be present for this constructor to be chosen, and the two strings are
     * stored as given.
     */
    @ValidTrait(requires = {"xmlname", "xmlnamespace"})
    public XmlArtificialTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "xmlname") final String xmlName,
            @TraitProperty(name = "xmlnamespace") final String xmlNamespace) {
        super(type, target, namespace, source);
        this.xmlName = xmlName;
        this.xmlNamespace = xmlNamespace;
    }

    @TraitProperty(name = "xmlname")
    public String getXmlName() {
        return xmlName;
    }

    @TraitProperty(name = "xmlnamespace")
    public String getXmlNamespace() {
        return xmlNamespace;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XmlArtificialTraits)) {
            return false;
        }
        final XmlArtificialTraits r = (XmlArtificialTraits) o;
        // Objects.equals lets two null names or two null namespaces match, so a trait that is
        // missing a value still equals itself.
        return Objects.equals(xmlName, r.xmlName) && Objects.equals(xmlNamespace, r.xmlNamespace)
                && super.equals(o);
    }
}

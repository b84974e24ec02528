/*
 * Holds an XML name, a namespace and a nil flag for any model kind. The annotated constructor
 * accepts the properties with or without xsinillable, taking a boxed Boolean so that an absent
 * value can arrive as null, and stores it as a primitive. The three-argument constructor serves
 * traits built in code. Equality compares all three values, then the inherited state.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

import java.util.Objects;

/**
 * XML element name and namespace of a model, and whether a null value is written as
 * {@code xsi:nil}.
 */
@Trait(name = "xml", targets = Model.class)
public class XmlTraits extends AbstractTraits {
    private final String xmlName;
    private final String xmlNamespace;
    private final boolean xsiNillable;

    /**
     * Creates a trait with no target model: Model.Id.NONE, an empty namespace and source "N/A".
     * The boolean is boxed when it is passed on.
     */
    public XmlTraits(final String xmlName, final String xmlNamespace, final boolean xsiNillable) {
        this(XmlTraits.class, Model.Id.NONE, "", "N/A", xmlName, xmlNamespace, xsiNillable);
    }

    /**
     * A missing xsinillable is false.
     */
    @ValidTraitOr({@ValidTrait(requires = {"xmlname", "xmlnamespace"}),
            @ValidTrait(requires = {"xmlname", "xmlnamespace", "xsinillable"})})
    public XmlTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "xmlname") final String xmlName,
            @TraitProperty(name = "xmlnamespace") final String xmlNamespace,
            @TraitProperty(name = "xsinillable") final Boolean xsiNillable) {
        super(type, target, namespace, source);
        this.xmlName = xmlName;
        this.xmlNamespace = xmlNamespace;
        // Unboxing happens once, here, so isXsiNillable and equals then work on a primitive that
        // cannot be null.
        this.xsiNillable = nullToDefault(xsiNillable, false);
    }

    @TraitProperty(name = "xmlname")
    public String getXmlName() {
        return xmlName;
    }

    @TraitProperty(name = "xmlnamespace")
    public String getXmlNamespace() {
        return xmlNamespace;
    }

    @TraitProperty(name = "xsinillable")
    public boolean isXsiNillable() {
        return xsiNillable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XmlTraits)) {
            return false;
        }
        final XmlTraits r = (XmlTraits) o;
        // Names and namespaces are compared null-safely, while the flag is compared as a
        // primitive.
        return Objects.equals(xmlName, r.xmlName) && Objects.equals(xmlNamespace, r.xmlNamespace)
                && xsiNillable == r.xsiNillable && super.equals(o);
    }
}

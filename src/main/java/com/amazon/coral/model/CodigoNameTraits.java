/*
 * Stores a model's qualified name as a QName, accepting either a QName or its string form and
 * parsing the string into a namespace and a local part.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

import javax.xml.namespace.QName;

/**
 * Fully qualified name of a generated item
 */
@Trait(
    name = "codigoname",
    targets = Model.class
)
public class CodigoNameTraits extends AbstractTraits {
    /**
     * The {namespace}model name pair that identifies this item.
     */
    private final QName qname;

    /**
     * Creates the traits without a target model.
     */
    public CodigoNameTraits(String qname) {
        this(CodigoNameTraits.class, Model.Id.NONE, "", "N/A", qname);
    }

    /**
     * Goes through the string form: QName.toString gives "{ns}local", or just "local" when the
     * namespace is empty. The main constructor parses that back with QName.valueOf, so the
     * namespace and local part survive but any prefix is dropped.
     */
    public CodigoNameTraits(QName qName) {
        this(String.valueOf(qName));
    }

    @ValidTrait(requires = "name")
    public CodigoNameTraits(
            Class<? extends Traits> type,
            Model.Id target, String namespace, String source,
            @TraitProperty(name = "name") String qname) {
        super(type, target, namespace, source);
        this.qname = QName.valueOf(qname);
    }

    @TraitProperty(name = "name")
    public QName getName() {
        return qname;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CodigoNameTraits)) return false;
        CodigoNameTraits other = (CodigoNameTraits)o;
        if (!getName().equals(other.getName())) return false;
        return super.equals(o);
    }
}

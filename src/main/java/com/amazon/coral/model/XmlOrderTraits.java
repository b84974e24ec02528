/*
 * Stores an int order, read from the required order property, on a reference model, and attaches
 * XmlOrderTraitsValidator for index-wide checks. Equals compares the order and then the inherited
 * fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.XmlOrderTraitsValidator;

/**
 * Position of a structure member among the XML elements of its structure.
 */
@Trait(name = "xmlorder", targets = ReferenceModel.class)
@UseTraitValidator(XmlOrderTraitsValidator.class)
public class XmlOrderTraits extends AbstractTraits {
    private final int order;

    /**
     * The order is a primitive int, so it can never be null, and this constructor accepts any int
     * value, including zero and negatives.
     */
    @ValidTrait(requires = "order")
    public XmlOrderTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "order") final int order) {
        super(type, target, namespace, source);
        this.order = order;
    }

    @TraitProperty(name = "order")
    public int getOrder() {
        return order;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XmlOrderTraits)) {
            return false;
        }
        final XmlOrderTraits r = (XmlOrderTraits) o;
        if (order != r.order) {
            return false;
        }
        return super.equals(o);
    }
}

/*
 * Holds the httplabel trait for reference models: one label string, exposed as the trait property
 * label and checked by HttpLabelTraitsValidator. The one-argument constructor delegates with
 * Model.Id.NONE, an empty namespace and "N/A" as source. Equality compares the label first, then
 * the superclass state.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.HttpLabelTraitsValidator;

@Trait(name = "httplabel", targets = ReferenceModel.class)
@UseTraitValidator(HttpLabelTraitsValidator.class)
public class HttpLabelTraits extends AbstractTraits {
    private final String label;

    public HttpLabelTraits(final String label) {
        this(HttpLabelTraits.class, Model.Id.NONE, "", "N/A", label);
    }

    @ValidTrait(requires = "label")
    public HttpLabelTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "label") final String label) {
        super(type, target, namespace, source);
        // The label goes through nullToEmpty; equals below calls equals on it with no null check
        // of its own.
        this.label = nullToEmpty(label);
    }

    @TraitProperty(name = "label")
    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HttpLabelTraits)) {
            return false;
        }
        final HttpLabelTraits r = (HttpLabelTraits) o;
        if (!getLabel().equals(r.getLabel())) {
            return false;
        }
        return super.equals(o);
    }
}

/*
 * Holds the httpheader trait for reference models: a single header string, exposed as the trait
 * property header and checked by HttpHeaderTraitsValidator. The one-argument constructor delegates
 * with Model.Id.NONE, an empty namespace and "N/A" as source. Equality compares the header first,
 * then the superclass state.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.HttpHeaderTraitsValidator;

@Trait(name = "httpheader", targets = ReferenceModel.class)
@UseTraitValidator(HttpHeaderTraitsValidator.class)
public class HttpHeaderTraits extends AbstractTraits {
    private final String header;

    public HttpHeaderTraits(final String header) {
        this(HttpHeaderTraits.class, Model.Id.NONE, "", "N/A", header);
    }

    @ValidTrait(requires = "header")
    public HttpHeaderTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "header") final String header) {
        super(type, target, namespace, source);
        // The value goes through nullToEmpty; equals below calls equals on it with no null check
        // of its own.
        this.header = nullToEmpty(header);
    }

    @TraitProperty(name = "header")
    public String getHeader() {
        return this.header;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HttpHeaderTraits)) {
            return false;
        }
        final HttpHeaderTraits r = (HttpHeaderTraits) o;
        if (!getHeader().equals(r.getHeader())) {
            return false;
        }
        return super.equals(o);
    }
}

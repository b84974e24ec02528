/*
 * Holds the documentation text of a model element and compares it character by character. The
 * one-argument constructor fills in the traits type, the NONE target, an empty namespace and the
 * source "N/A". The text passes through nullToEmpty before it is stored, and the getter returns it
 * as a CharSequence.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.model.xml.DocumentationTraitsBuilder;
import com.amazon.coral.util.CharSequenceComparator;

/**
 * Documentation for model elements.
 */
@Trait(name="documentation", targets=Model.class)
@UseTraitsBuilder(DocumentationTraitsBuilder.class)
public class DocumentationTraits extends AbstractTraits {

    private final String documentation;

    public DocumentationTraits(final String documentation) {
        this(DocumentationTraits.class, Model.Id.NONE, "", "N/A", documentation);
    }

    public DocumentationTraits(final Class<? extends Traits> type,
                               final Model.Id target,
                               final String namespace,
                               final String source,
                               final String documentation) {
        super(type, target, namespace, source);
        // Stored through nullToEmpty, which equals then relies on when it compares the text.
        this.documentation = nullToEmpty(documentation);
    }

    public CharSequence getDocumentation() {
        return documentation;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DocumentationTraits)) {
            return false;
        }

        final DocumentationTraits other = (DocumentationTraits) o;

        // Any nonzero result from the case-sensitive comparator makes the traits unequal;
        // base-class fields are checked only after the text matches.
        if (CharSequenceComparator.CASE_SENSITIVE_ORDER.compare(getDocumentation(), other.getDocumentation()) != 0) {
            return false;
        }

        return super.equals(o);
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

/**
 * Deprecation information for the annotated model element.
 */
@Trait(name="deprecated", targets=Model.class)
public class DeprecatedTraits extends AbstractTraits {
    private String message;

    public DeprecatedTraits() {
        // Creates an unattached deprecation with no message.
        this(DeprecatedTraits.class, Model.Id.NONE, "", "N/A", null);
    }

    /**
     * The message property is optional.
     */
    @ValidTraitOr({
        @ValidTrait(requires={}),
        @ValidTrait(requires="message")
    })
    public DeprecatedTraits(final Class<? extends Traits> type,
                            final Model.Id target,
                            final String namespace,
                            final String source,
                            @TraitProperty(name="message") final String message) {
        super(type, target, namespace, source);
        this.message = message;
    }

    @TraitProperty(name="message", emitIfNull=true)
    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DeprecatedTraits)) {
            return false;
        }

        // Two given messages must match; a missing one matches any, since a deprecation written
        // without a message reads back with the text "null".
        String otherMessage = ((DeprecatedTraits) o).message;
        if (message != null && otherMessage != null && !message.equals(otherMessage)) {
            return false;
        }

        return super.equals(o);
    }
}

package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

import java.util.Objects;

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

        if (!Objects.equals(message, ((DeprecatedTraits) o).message)) {
            return false;
        }

        return super.equals(o);
    }
}

/*
 * A trait on reference models that carries a default value as a string, plus a Boolean "added"
 * flag with three states (true, false, null). The short constructors fill in the traits type, the
 * NONE target, an empty namespace and the source "N/A", and they set added to false. isAdded
 * treats null as false, but equals still tells null from false.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.DefaultTraitsValidator;

import java.util.Objects;

/**
 * Default value.
 */
@Trait(name="default", targets=ReferenceModel.class)
@UseTraitValidator(DefaultTraitsValidator.class)
public final class DefaultTraits extends AbstractTraits {

    private final String value;
    private final Boolean added;  // Note, 3 states: true, false, null

    /**
     * Sets added to false rather than null, so the flag counts as specified.
     */
    public DefaultTraits(final String value) {
        this(value, false);
    }

    public DefaultTraits(final String value, final boolean added) {
        this(DefaultTraits.class, Model.Id.NONE, "", "N/A",
                value,
                added);
    }

    /**
     * Accepts a trait that gives only value, or value together with added.
     */
    @ValidTraitOr({
        @ValidTrait(requires="value"),
        @ValidTrait(requires={"value", "added"})
    })
    public DefaultTraits(final Class<? extends Traits> type,
                         final Model.Id target,
                         final String namespace,
                         final String source,
                         @TraitProperty(name="value") final String value,
                         @TraitProperty(name="added") final Boolean added) {

        super(type, target, namespace, source);

        this.value = value;
        this.added = added;
    }

    /**
     * Full-form constructor without the flag; added becomes false, not null.
     */
    public DefaultTraits(final Class<? extends Traits> type,
                         final Model.Id target,
                         final String namespace,
                         final String source,
                         final String value) {

        this(type, target, namespace, source,
                value,
                false);

    }

    @TraitProperty(name="value")
    public String getValue() {
        return value;
    }

    /** Indicator if default added (null == not specified) */
    @TraitProperty(name="added", emitIfNull=true)
    public Boolean getAdded() {
        return added;
    }

    /** Indicator if default added (null == false, i.e. not added) */
    public boolean isAdded() {
        return (added != null) && added;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof DefaultTraits)) {
            return false;
        }

        final DefaultTraits trait = (DefaultTraits) o;

        // value must be non-null here or this throws. Objects.equals keeps the three states apart:
        // added null against false makes the traits unequal, although isAdded returns false for
        // both.
        return getValue().equals(trait.getValue())
            && Objects.equals(getAdded(), trait.getAdded())
            && super.equals(o);
    }
}

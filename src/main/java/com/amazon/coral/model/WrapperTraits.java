/*
 * Holds two flags read from the wrapinput and wrapoutput trait properties, both of which the
 * annotated constructor requires. The short constructor fills in the identity fields for traits
 * made in code. Equality compares both flags and then the inherited state.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

/**
 * Whether a structure, used as an operation's input or output, is wrapped in an extra element
 * named after the operation.
 */
@Trait(name = "wrapper", targets = StructureModel.class)
public class WrapperTraits extends AbstractTraits {
    private final boolean wrapInput;
    private final boolean wrapOutput;

    /**
     * Builds a trait that is not tied to any model: target Model.Id.NONE, an empty namespace and
     * source "N/A".
     */
    public WrapperTraits(final boolean wrapInput, final boolean wrapOutput) {
        this(WrapperTraits.class, Model.Id.NONE, "", "N/A", wrapInput, wrapOutput);
    }

    @ValidTrait(requires = {"wrapinput", "wrapoutput"})
    public WrapperTraits(final Class<? extends Traits> type, final Model.Id target,
            final String namespace, final String source,
            @TraitProperty(name = "wrapinput") final boolean wrapInput,
            @TraitProperty(name = "wrapoutput") final boolean wrapOutput) {
        super(type, target, namespace, source);
        this.wrapInput = wrapInput;
        this.wrapOutput = wrapOutput;
    }

    @TraitProperty(name = "wrapinput")
    public boolean isWrapInput() {
        return wrapInput;
    }

    @TraitProperty(name = "wrapoutput")
    public boolean isWrapOutput() {
        return wrapOutput;
    }

    @Override
    public boolean equals(Object o) {
        // Instances of a subclass also pass this instanceof test, and the two flags are compared
        // before super.equals is consulted.
        if (!(o instanceof WrapperTraits)) {
            return false;
        }
        final WrapperTraits r = (WrapperTraits) o;
        return wrapInput == r.wrapInput && wrapOutput == r.wrapOutput && super.equals(o);
    }
}

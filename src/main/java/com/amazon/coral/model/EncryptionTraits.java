/*
 * Marks a model element for serialization as encrypted data and names the algorithm to use. The
 * one-argument constructor fills in the traits type, the NONE target, an empty namespace and the
 * source "N/A". Equality requires the same algorithm string and then equal base-class fields.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;

/**
 * Used to notify the serialization framework that the annotated model element should be serialized as encrypted data.
 */
@Trait(name="encryption", targets=Model.class)
public class EncryptionTraits extends AbstractTraits {

    private final String algorithm;

    public EncryptionTraits(final String algorithm) {
        this(EncryptionTraits.class, Model.Id.NONE, "", "N/A", algorithm);
    }

    /**
     * The "algorithm" property named on the parameter below is the one this rule requires.
     */
    @ValidTrait(requires="algorithm")
    public EncryptionTraits(final Class<? extends Traits> type,
                            final Model.Id target,
                            final String namespace,
                            final String source,
                            @TraitProperty(name="algorithm") final String algorithm) {
        super(type, target, namespace, source);
        // Stored through nullToEmpty, which getAlgorithm and equals then use.
        this.algorithm = nullToEmpty(algorithm);
    }

    /**
     * @return Scheme used for the serialized value.
     */
    @TraitProperty(name="algorithm")
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof EncryptionTraits)) {
            return false;
        }

        final EncryptionTraits other = (EncryptionTraits) o;

        // Exact, case-sensitive String comparison; the algorithm is checked before the base-class
        // fields.
        if (!getAlgorithm().equals(other.getAlgorithm())) {
            return false;
        }

        return super.equals(o);
    }
}

/*
 * Records per-operation settings for operation models: the name of the output part and the message
 * exchange pattern. Either value may be null, and equals compares both null-safely before
 * deferring to the base fields. Building from markup goes through a dedicated traits builder.
 */
package com.amazon.coral.model;

import com.amazon.coral.annotation.customtrait.Trait;
import com.amazon.coral.annotation.customtrait.TraitProperty;
import com.amazon.coral.model.validation.CodigoOperationTraitsValidator;
import com.amazon.coral.model.xml.CodigoOperationTraitsBuilder;

/**
 * Indicates traits specific to a Codigo operation
 */
@Trait(
    name = "codigooperation",
    targets = OperationModel.class
)
@UseTraitValidator(CodigoOperationTraitsValidator.class)
@UseTraitsBuilder(CodigoOperationTraitsBuilder.class)
public class CodigoOperationTraits extends AbstractTraits {
    /**
     * Name of the output part of this operation
     * null means no output part
     *
     */
    private final String outputPartName;

    public enum OperationMEP {
        ONE_WAY,
        REQUEST_RESPONSE
    }

    /**
     * Message exchange pattern
     */
    private final OperationMEP mep;

    /**
     * Creates the traits without a target model.
     */
    public CodigoOperationTraits(String outputPartName, OperationMEP mep) {
        this(CodigoOperationTraits.class, Model.Id.NONE, "", "N/A", outputPartName, mep);
    }

    public CodigoOperationTraits(
        Class<? extends Traits> type,
        Model.Id target,
        String namespace, String source,
        String outputPartName, OperationMEP mep
    ) {
        super(type, target, namespace, source);
        this.outputPartName = outputPartName;
        this.mep = mep;
    }

    @TraitProperty(name = "outputpartname", emitIfNull = false)
    public String getOutputPartName() {
        return outputPartName;
    }

    @TraitProperty(name = "mep", emitIfNull = false)
    public OperationMEP getMEP() {
        return mep;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if ( !(o instanceof CodigoOperationTraits)) return false;
        CodigoOperationTraits other = (CodigoOperationTraits)o;
        // Two null part names count as equal, while a null on only one side makes the traits
        // differ. Example: null against "Result" returns false, and null against null falls
        // through to the pattern check.
        if (getOutputPartName() == null) {
            if (other.getOutputPartName() != null) {
                return false;
            }
        } else {
            if (!getOutputPartName().equals(other.getOutputPartName())) {
                return false;
            }
        }
        // Same null handling for the pattern. Enum constants are singletons, so equals here
        // behaves like identity.
        if (getMEP() == null) {
            if (other.getMEP() != null) {
                return false;
            }
        } else {
            if (!getMEP().equals(other.getMEP())) {
                return false;
            }
        }
        return super.equals(o);
    }
}

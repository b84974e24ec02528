package com.amazon.coral.model.validation;

import com.amazon.coral.model.ModelVisitor;
import com.amazon.coral.model.Traits;

/**
 * Specifies an API to examine a {@link ModelVisitor} for {@link Traits}.
 */
interface TraitsValidatorProvider {

    /**
     * Checks for validator for a given trait in the implementation.
     * @param traitsType is class of the trait being checked for.
     * @return true if there is a validator
     */
    boolean hasValidatorFor(Class<? extends Traits> traitsType);

    /**
     * Fetches a trait validator used for trait type provided.
     * @param modelIndex is the global model context.
     * @param traitsType is class of the trait being search for.
     * @return validator for the {@code traitsType} specified.
     */
    ModelVisitor getTraitValidator(ReferenceModelIndex modelIndex, Class<? extends Traits> traitsType);
}

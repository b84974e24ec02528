package com.amazon.coral.model;

import com.amazon.coral.model.validation.FaultTraitsChecker;

import java.util.function.Function;

/**
 * A ModelVisitor that defaults FaultTraits based on ExceptionTraits.
 * However, it will not apply FaultTraits if either of the two conditions are
 * true:
 * <ol>
 * <li>It already has both a FaultTraits and ExceptionTraits
 * <li>It has {@link PositionTraits positionTraits}
 * </ol>
 */
public class FaultTraitsDefaulter extends AbstractTraitsDefaulter {

    private final Function<StructureModel, FaultTraitsChecker> traitCheckerFactory;

    public FaultTraitsDefaulter() {
        this(FaultTraitsChecker::new);
    }

    /**
     * This constructor is exposed so callers can inject their own mechanism
     * of obtaining a TraitsChecker for an AST model.
     *
     * @param traitCheckerFactory
     *      A function that returns a TraitsChecker for a given StructureModel
     */
    FaultTraitsDefaulter(
            final Function<StructureModel, FaultTraitsChecker> traitCheckerFactory) {
        this.traitCheckerFactory = traitCheckerFactory;
    }

    /**
     * Only structures that have ExceptionTraits and no FaultTraits can receive defaulted
     * FaultTraits. An existing FaultTraits is never replaced.
     */
    @Override
    public void onStructureModel(final StructureModel structureModel) {
        /* if there are no ExceptionTraits, do not default/validate */
        if (structureModel.getTraits(ExceptionTraits.class) == null) {
            return;
        }

        if (structureModel.getTraits(FaultTraits.class) == null) {
            final FaultTraitsChecker traitChecker =
                    traitCheckerFactory.apply(structureModel);

            /* if having an AST model with FaultTraits and PositionTraits is
             * valid, then the following two Sets should both be non-empty as
             * Traits Validation should already have forbidden such a model and
             * if not should result in an error to the effect of "A Shape can't
             * have both the position and fault traits". Thus, the sole purpose
             * of the conditional statement is to prevent defaulting.
             */
            if (traitChecker.getFaultTraitSet().size() > 0
                    && traitChecker.getNonFaultTraitSet().size() > 0) {
                return;
            }
            // Reached only when the two sets are not both non-empty. Defaults only when the fault
            // set is non-empty. If both sets are empty, nothing is added.
            if (traitChecker.getFaultTraitSet().size() > 0) {
                final FaultTraits faultTraits = new FaultTraits();
                defaultTraits(structureModel, faultTraits);
            }
        }
    }
}

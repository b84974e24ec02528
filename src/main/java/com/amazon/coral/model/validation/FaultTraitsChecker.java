package com.amazon.coral.model.validation;

import com.amazon.coral.model.AwsErrorTraits;
import com.amazon.coral.model.BsfErrorTraits;
import com.amazon.coral.model.HttpErrorTraits;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.Traits;

import java.util.HashSet;
import java.util.Set;

/**
 * Sorts the error traits of a structure by the side they blame: the fault set holds those that
 * make it a fault of the service (HTTP status 5xx, a BSF error other than BadArgs, an AWS error
 * that is not the sender's fault), the non-fault set those that blame the caller.
 */
public class FaultTraitsChecker {
    private final Set<Traits> faultTraitSet = new HashSet<>();
    private final Set<Traits> nonFaultTraitSet = new HashSet<>();

    public FaultTraitsChecker(final StructureModel model) {
        for (Traits t : model.getAllTraits().values()) {
            final boolean fault;
            if (t instanceof HttpErrorTraits) {
                fault = ((HttpErrorTraits) t).getHttpResponseCode() >= 500;
            } else if (t instanceof BsfErrorTraits) {
                fault = ((BsfErrorTraits) t).getError() != BsfErrorTraits.Error.BadArgs;
            } else if (t instanceof AwsErrorTraits) {
                fault = !((AwsErrorTraits) t).isSenderFault();
            } else {
                continue;
            }
            (fault ? faultTraitSet : nonFaultTraitSet).add(t);
        }
    }

    public Set<Traits> getFaultTraitSet() {
        return faultTraitSet;
    }

    public Set<Traits> getNonFaultTraitSet() {
        return nonFaultTraitSet;
    }
}

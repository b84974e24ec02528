/*
 * Throws ModelValidationException when error codes clash, for three error-trait kinds:
 * AwsQueryErrorTraits, AwsSoap11ErrorTraits and AwsSoap12ErrorTraits. The constructor scans every
 * structure with SyntheticTraits once and keeps, for each trait kind, a map from code to that
 * trait's target id. onOperationModel requires codes to be unique per trait kind across one
 * operation's errors. onStructureModel checks each exception structure once, tracked in the seen
 * set. Query codes must not contain ';'. Non-synthetic exceptions must carry all three trait
 * kinds. Their codes must not equal a synthetic code mapped to another id when the exception is
 * listed by some operation.
 */
package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.AwsErrorTraits;
import com.amazon.coral.model.AwsQueryErrorTraits;
import com.amazon.coral.model.AwsSoap11ErrorTraits;
import com.amazon.coral.model.AwsSoap12ErrorTraits;
import com.amazon.coral.model.ExceptionTraits;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.Model.Id;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.StructureModel;
import com.amazon.coral.model.SyntheticTraits;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Validation to make sure that error codes are unique within an error scope so 
 * they don't conflict when they show up in the message
 *
 */
public final class AwsErrorTraitsValidator extends AbstractModelVisitor {
    private final ModelIndex index;
    /**
     * Ids of exception structures already checked; a repeat visit returns early, and the set grows
     * for the life of the instance.
     */
    private final Set<Id> seen = new HashSet<>();

    /**
     * Per trait class, maps code to target id for synthetic structures. When two synthetic
     * structures share a code, the later put wins, following the index's iteration order.
     */
    private final Map<Class<? extends AwsErrorTraits>, Map<String,Id>> syntheticCodeMap;
    /**
     * Fixed at the three trait classes; both handlers loop over them in this order.
     */
    private final Collection<Class<? extends AwsErrorTraits>> traitClasses;
    
    public AwsErrorTraitsValidator(ModelIndex index) {
        super();

        // A null index fails at once with an IllegalArgumentException carrying no message.
        if(index == null) {
            throw new IllegalArgumentException();
        }
        this.index = index;
        this.traitClasses
                = Arrays.asList(AwsQueryErrorTraits.class,AwsSoap11ErrorTraits.class,AwsSoap12ErrorTraits.class);
        this.syntheticCodeMap
                = new HashMap<Class<? extends AwsErrorTraits>, Map<String, Id>>();
        // Must run after both fields above are assigned, because initSyntheticCodes iterates
        // nothing itself but writes into syntheticCodeMap.
        for(Class<? extends AwsErrorTraits> traitClass : traitClasses) {
            initSyntheticCodes(traitClass);
        }
    }

    private void initSyntheticCodes(Class<? extends AwsErrorTraits> traitsClass) {
        Map<String, Id> syntheticCodes;
        syntheticCodes = new HashMap<String, Id>();
        syntheticCodeMap.put(traitsClass, syntheticCodes);
        for(Model.Id id : index.getModels(StructureModel.class)) {
            StructureModel sModel = (StructureModel) index.getModel(id);
            if(sModel.getTraits(SyntheticTraits.class) != null) {
                AwsErrorTraits errorTraits = sModel.getTraits(traitsClass);
                if(null != errorTraits) {
                    // Stores the trait's target, not sModel's id; onStructureModel compares this
                    // value against the exception's own id.
                    syntheticCodes.put(errorTraits.getCode(), errorTraits.getTarget());
                }
            }
        }
    }

    @Override
    public void onOperationModel(final OperationModel operationModel) {
        for (Class<? extends AwsErrorTraits> traitsClass : traitClasses) {
            // A fresh map per trait class means one error may reuse a code across query and SOAP
            // traits. Only a repeat within one trait kind among the operation's errors fails:
            // errors A then B both with query code "Throttled" throw, naming B then A.
            final Map<String, Id> operationErrorCodes = new HashMap<String, Id>();
            for (Id errorId : operationModel.getErrors()) {
                final StructureModel errorModel = (StructureModel) index.getModel(errorId);

                final AwsErrorTraits errorTraits = errorModel.getTraits(traitsClass);
                // Errors lacking this trait kind are skipped here; onStructureModel is where their
                // presence is required.
                if (errorTraits != null) {
                    final String code = errorTraits.getCode();
                    if (operationErrorCodes.containsKey(code)) {
                        throw new ModelValidationException("AwsErrorTraits error code (\"" + code
                                + "\") is defined in multiple exceptions for the same operation.  Error codes must be unique within an operation. ("
                                + String.format("%s, %s", errorId.toString(), operationErrorCodes.get(code).toString()) + ")");
                    } else {
                        operationErrorCodes.put(code, errorId);
                    }
                }
            }
        }
    }

    @Override
    public void onStructureModel(final StructureModel errorModel) {
        // Structures without ExceptionTraits are not error shapes and are ignored.
        if (null == errorModel.getTraits(ExceptionTraits.class)) {
            return;
        }

        final boolean isSyntheticException = errorModel.getTraits(SyntheticTraits.class) != null;
        final Id errorId = errorModel.getId();
        if (seen.contains(errorId)) {
            return;
        }
        seen.add(errorId);

        for (Class<? extends AwsErrorTraits> traitsClass : traitClasses) {
            final AwsErrorTraits errorTraits = errorModel.getTraits(traitsClass);
            // instanceof is false for null, so a missing query trait skips this check. It runs
            // before the synthetic skip, so synthetic exceptions are checked for ';' too.
            if ( errorTraits instanceof AwsQueryErrorTraits ) {
                AwsQueryErrorTraits queryErrorTraits = (AwsQueryErrorTraits) errorTraits;
                if ( queryErrorTraits.getCode().contains(";") ) {
                    throw new ModelValidationException(errorId + " has the error code \"" + 
                        queryErrorTraits.getCode() + "\" which has a ; in it. This is not permitted." 
                        );
                }
            }

            // Synthetic errors are not checked against the synthetic codes
            if (isSyntheticException) {
                continue;
            }

            // Only non-synthetic exceptions reach this point, so only they must carry every trait
            // kind.
            if (errorTraits == null) {
                throw new ModelValidationException(errorId + " has no " + traitsClass + "associated with it");
            }

            final Map<String, Id> syntheticCodes = syntheticCodeMap.get(traitsClass);
            final String code = errorTraits.getCode();

            final Id syntheticCodeModelId = syntheticCodes.get(code);
            // Fires only when the code is a synthetic code that maps to a different id and the
            // error is used by an operation. Short-circuiting leaves the full operation scan for
            // last.
            if (syntheticCodeModelId != null
                    && !syntheticCodeModelId.equals(errorId)
                    && isOperationError(errorId)) {
                throw new ModelValidationException(errorId + " has same AwsErrorTraits error code (\"" + code
                        + "\") as the platform type " + syntheticCodeModelId + ".  Error codes must be unique.");
            }
        }
    }

    /**
     * Walks every operation's error list on each call and returns on the first match, so the cost
     * grows with operations times their errors.
     */
    private boolean isOperationError(Id errorId) {
        for( Id operationId : index.getModels(OperationModel.class)) {
            OperationModel operationModel = (OperationModel) index.getModel(operationId);
            for(Id operationError : operationModel.getErrors()) {
                if( errorId.equals(operationError)) {
                    return true;
                }
            }
        }
        return false;
    }
    
}

package com.amazon.coral.model;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.amazon.coral.model.Model.Id;

/**
 * Resolves a query error code to its structure model, looking per operation first and then among
 * synthetic models shared across services. All maps are filled once in the constructor; lookups
 * only read them.
 */
public class AwsQueryErrorTraitsIndex extends WrappedModelIndex<ModelIndex> {
    
    private static final Logger log = LogManager.getLogger(AwsQueryErrorTraitsIndex.class);
    
    /**
     * Keys come from getCode and are Strings, so a lookup must pass a String with equal content.
     * Other CharSequence kinds do not match by hash or equals.
     */
    private final HashMap<CharSequence, StructureModel> syntheticErrorCodeMap =
            new HashMap<CharSequence, StructureModel>();
    
    private final HashMap<Id, HashMap<CharSequence, StructureModel>> operationErrorCodeMap =
            new HashMap<Id, HashMap<CharSequence, StructureModel>>();
    
    public AwsQueryErrorTraitsIndex(ModelIndex index) {
        super(index);
        
        // Only structures carrying both the query error trait and SyntheticTraits count. When two
        // share a code, the later one in iteration order replaces the earlier, after a warning.
        for (Id id : index.getModels(StructureModel.class)) {
            StructureModel model = (StructureModel) index.getModel(id);
            AwsQueryErrorTraits errorTraits = model.getTraits(AwsQueryErrorTraits.class);
            if (errorTraits != null && model.getTraits(SyntheticTraits.class) != null) {
                CharSequence code = errorTraits.getCode();
                if (syntheticErrorCodeMap.containsKey(code) && log.isWarnEnabled()) {
                    log.warn("Multiple synthetic exception models resolve to the AWS error code: "
                            + code);
                }
                syntheticErrorCodeMap.put(code, model);
            }
        }
        
        for (Id serviceId : index.getModels(ServiceModel.class)) {
            ServiceModel serviceModel = (ServiceModel) index.getModel(serviceId);
            HashMap<CharSequence, Id> serviceErrorCodeMap =
                    new HashMap<CharSequence, Id>();
            HashSet<CharSequence> serviceWarnedErrorCodes =
                    new HashSet<CharSequence>();
            // Every listed operation gets its own map, which stays empty if the operation declares
            // no errors.
            for (Id operationId : serviceModel.getOperations()) {
                HashMap<CharSequence, StructureModel> errorCodeMap =
                        new HashMap<CharSequence, StructureModel>(0);
                operationErrorCodeMap.put(operationId, errorCodeMap);
                OperationModel operationModel = (OperationModel) index.getModel(operationId);
                for (Id errorId : operationModel.getErrors()) {
                    StructureModel errorModel = (StructureModel) index.getModel(errorId);
                    // Every error of an operation must carry AwsQueryErrorTraits. A missing trait
                    // makes getCode below throw NullPointerException, which aborts construction.
                    AwsQueryErrorTraits errorTraits = errorModel.getTraits(AwsQueryErrorTraits.class);
                    
                    CharSequence code = errorTraits.getCode();
                    // Within one operation, a later error with the same code silently replaces the
                    // earlier one.
                    errorCodeMap.put(code, errorModel);
                    
                    // Warn at most once per error code within a service:
                    if (!serviceWarnedErrorCodes.contains(code)) {
                        // The exception defined in this operation may be the same as the exception
                        // defined in a different operation, which is OK. However if it IS a
                        // different exception with the same error code then that is warned about.
                        final Id existingServiceErrorId = serviceErrorCodeMap.get(code);
                        if (null != existingServiceErrorId 
                                && !errorId.equals(existingServiceErrorId)
                                && log.isWarnEnabled()) {
                            log.warn("Multiple exception models in the service " + serviceId
                                    + " define the same AWS error code: " + code + " ("
                                    + existingServiceErrorId + " and " + errorId + ")");
                            serviceWarnedErrorCodes.add(code);
                        }

                        // Warn if the exception defined in this service redefines a common
                        // platform error
                        StructureModel syntheticError = syntheticErrorCodeMap.get(code);
                        if (syntheticError != null && !errorId.equals(syntheticError.getId())
                                && log.isWarnEnabled()) {
                            log.warn("An exception model in the service " + serviceId + " operation "
                                    + operationId + " redefines the AWS error code platform"
                                    + " exception: " + code + " (" + errorModel.getId() + " redefines "
                                    + syntheticError.getId() + ")");
                            serviceWarnedErrorCodes.add(code);
                        }
                    }

                    // Recorded after the checks, so the comparison above sees only errors from
                    // earlier operations or from earlier in this one.
                    serviceErrorCodeMap.put(code, errorId);
                }
            }
        }
    }
    
    /**
     * This method looks up the model for an error in the scope of an operation.
     * 
     * @param operationModel
     *            the operation model to scope the search within.
     * @param errorCode
     *            the error code to find the model for.
     * @return the model for the error with the specified error code, otherwise
     *         the "synthetic" error model with that code, or <code>null</code>
     *         if there is none.
     */
    public StructureModel getErrorModel(OperationModel operationModel,
            CharSequence errorCode) {
        // Operation-specific errors take priority over synthetic ones. An operation not seen at
        // construction goes straight to the synthetic map.
        HashMap<CharSequence, StructureModel> errorCodeMap =
                operationErrorCodeMap.get(operationModel.getId());
        if (errorCodeMap != null) {
            StructureModel errorModel = errorCodeMap.get(errorCode);
            if (errorModel != null) {
                return errorModel;
            }
        }
        return syntheticErrorCodeMap.get(errorCode);
    }
}

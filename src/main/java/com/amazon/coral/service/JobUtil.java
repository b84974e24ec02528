package com.amazon.coral.service;

import com.google.common.base.Preconditions;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;

import java.util.HashSet;
import java.util.Set;

/**
 * Contains some utility methods that are useful for interacting with {@link Job}s when you need to
 * get cRPC service model information.
 */
final class JobUtil {
    /**
     * Fallback ids used when no model is attached. installOnRequest treats them as unknown and
     * installs no identity.
     */
    private static final Model.Id UNKNOWN_SERVICE = new Model.Id("UnknownService", "com.amazon.coral.service#");
    private static final Model.Id UNKNOWN_OPERATION = new Model.Id("UnknownOperation", "com.amazon.coral.service#");

    /**
     * Stores a {@link Set} of {@link Throwable}s that should be ignored when computing the
     * chain metrics.
     */
    private static final Constant<Set<Throwable>> CHAIN_METRICS_IGNORE_ERRORS = new Constant(Set.class, 
            "Stores a set of errors that should be ignored for the purposes of chain metrics.");
    
    private JobUtil() {
    }
    
    /**
     * @return Contract for the request handled by this job or if not available the UnknownService.
     */
    static ServiceModel getServiceModel(final Job job) {
        // A job-level attribute only; the request is not consulted here.
        ServiceModel serviceModel = job.getAttribute(ServiceConstant.SERVICE_INTERFACE_MODEL);
        
        if (serviceModel == null) {
            serviceModel = (ServiceModel) job.getModelIndex().getModel(UNKNOWN_SERVICE);
        }
        
        return serviceModel;
    }

    /**
     * @return Operation Model represents the operation on the request or UnknownOperation if
     *         not available
     */
    static OperationModel getOperationModel(final Job job) {
        OperationModel operationModel = job.getAttribute(ServiceConstant.SERVICE_OPERATION_MODEL);
        if (operationModel == null) {
            operationModel = (OperationModel) job.getModelIndex().getModel(UNKNOWN_OPERATION);
        }
        return operationModel;
    }
    
    /**
     * @return {@link ServiceModel} representing an unknown service.
     */
    static ServiceModel getUnknownServiceModel(final Job job) {
        return (ServiceModel) job.getModelIndex().getModel(UNKNOWN_SERVICE);
    }
    
    /**
     * @return {@link OperationModel} representing an unknown operation.
     */
    static OperationModel getUnknownOperationModel(final Job job) {
        return (OperationModel) job.getModelIndex().getModel(UNKNOWN_OPERATION);
    }
    
    /**
     * Marks the {@link Throwable} instance as ignored for chain metrics on that Job.
     */
    static void chainMetricsIgnoreThrowable(final Job j, final Throwable t) {
        // Both arguments must be non-null.
        if (t == null) {
            throw new IllegalArgumentException("should not get null Throwable");
        }
        if (j == null) {
            throw new IllegalArgumentException("should not get null job");
        }
        // Throwable keeps Object.equals, so membership means that very instance, not an equal one.
        getChainMetricsIgnoredThrowables(j).add(t);
    }
    
    /**
     * @return True if this job ignores that very instance of {@link Throwable} for chain metrics.
     */
    static boolean areChainMetricsIgnoredFor(final Job j, final Throwable t) {
        if (t == null) {
            throw new IllegalArgumentException("should not get null Throwable");
        }
        if (j == null) {
            throw new IllegalArgumentException("should not get null job");
        }
        return getChainMetricsIgnoredThrowables(j).contains(t);
    }
    
    /**
     * @return The modifiable set of Throwables that should be ignored for chain metric purposes,
     * created and stored on the job if absent.
     */
    private static Set<Throwable> getChainMetricsIgnoredThrowables(final Job j) {
        // Created on first access, so even a lookup before any mark leaves an empty set on the
        // job.
        Set<Throwable> ignored = j.getAttribute(CHAIN_METRICS_IGNORE_ERRORS);
        if (ignored == null) {
            ignored = new HashSet<>();
            j.setAttribute(CHAIN_METRICS_IGNORE_ERRORS, ignored);
        }
        return ignored;
    }


    /**
     * Associates the cRPC ServiceModel with the Job.
     */
    static void associateServiceModelWithJob(final Job job, final ServiceModel serviceModel) {
        Preconditions.checkArgument(job != null, "should not get null job");
        Preconditions.checkArgument(serviceModel != null, "should not get null serviceModel");
        job.setAttribute(ServiceConstant.SERVICE_INTERFACE_MODEL, serviceModel);
        // Has no effect on the request until an operation model is known too.
        installServiceProtocol(job);

    }

    /**
     * Associates the cRPC operation model with the Job.
     */
    static void associateOperationModelWithJob(final Job job, final OperationModel operationModel) {
        Preconditions.checkArgument(job != null, "should not get null job");
        Preconditions.checkArgument(operationModel != null, "should not get null operationModel");
        job.setAttribute(ServiceConstant.SERVICE_OPERATION_MODEL, operationModel);
        // The name is taken from the id, e.g. an operation id named GetItem stores "GetItem".
        job.setAttribute(ServiceConstant.SERVICE_OPERATION_NAME, operationModel.getId().getName());
        installServiceProtocol(job);
        // The job must have a non-null reply.
        installOperationModelOnReply(job.getReply(), operationModel);
    }

    /**
     * Installs the operation model into the Reply object.
     */
    static void installOperationModelOnReply(final Reply r, final OperationModel operationModel) {
        r.setAttribute(ServiceConstant.SERVICE_OPERATION_MODEL, operationModel);
    }

    /**
     * Installs a {@link ServiceIdentity} directly onto a Job's {@link Request}.
     */
    static void installServiceProtocol(final Job j) {
        // A null job is ignored.
        if (j != null) {
            final Request request = j.getRequest();
            installOnRequest(j, request);
        }
    }

    /**
     * Installs a {@link ServiceIdentity} directly onto a Job's {@link Request} when both the
     * service and the operation are known.
     */
    private static void installOnRequest(final Job j, final Request request) {
        // Job attributes take precedence over request attributes.
        ServiceModel serviceModel = getServiceModelFromJobOrRequest(j, request);
        OperationModel operationModel = getOperationModelFromJobOrRequest(j, request);
        
        // Only installed when both models are known. Otherwise any identity already on the request
        // is left as is.
        if (isKnownServiceAndOperation(serviceModel,operationModel)) {
            ServiceIdentity protocol = new DefaultServiceProtocol(serviceModel, operationModel);

            request.setAttribute(ServiceIdentity.SERVICE_IDENTITY, protocol);
        }
    }

    private static ServiceModel getServiceModelFromJobOrRequest(final Job j, final Request request) {
        ServiceModel attribute = j.getAttribute(ServiceConstant.SERVICE_INTERFACE_MODEL);
        return attribute != null ? attribute : request.getAttribute(ServiceConstant.SERVICE_INTERFACE_MODEL);
    }

    private static OperationModel getOperationModelFromJobOrRequest(final Job j, final Request request) {
        OperationModel attribute = j.getAttribute(ServiceConstant.SERVICE_OPERATION_MODEL);
        return attribute != null ? attribute : request.getAttribute(ServiceConstant.SERVICE_OPERATION_MODEL);
    }

    private static boolean isKnownServiceAndOperation(final ServiceModel serviceModel, final OperationModel operationModel) {
        // Compares ids rather than model instances.
        return  serviceModel != null &&
                operationModel != null &&
                !UNKNOWN_SERVICE.equals(serviceModel.getId()) &&
                !UNKNOWN_OPERATION.equals(operationModel.getId());
    }
}

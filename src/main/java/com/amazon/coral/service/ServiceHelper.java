package com.amazon.coral.service;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;

/**
 * Finds service and operation models.
 */
public final class ServiceHelper {
    /**
     * The namespace of the framework's own models (such as UnknownService).
     */
    private static final String FRAMEWORK_NAMESPACE = "com.amazon.coral.service#";

    private ServiceHelper() {
    }

    /**
     * @return the one service of the class path's model index that is not the framework's own
     * @throws IllegalStateException if there is no such service, or more than one
     */
    public static ServiceModel getDefaultService() {
        ModelIndex index = new DetectedModelIndexFactory().newModelIndex();
        ServiceModel found = null;
        for (Model.Id id : index.getModels(ServiceModel.class)) {
            if (FRAMEWORK_NAMESPACE.equals(id.getNamespace())) {
                continue;
            }
            if (found != null) {
                throw new IllegalStateException("More than one service: " + found.getId() + ", " + id);
            }
            found = (ServiceModel) index.getModel(id);
        }
        if (found == null) {
            throw new IllegalStateException("No service in the model index");
        }
        return found;
    }

    /**
     * Finds the service of that name in the job's model index and sets it as the job's
     * {@link ServiceConstant#SERVICE_INTERFACE_MODEL}.
     *
     * @return whether the service was found
     */
    public static boolean findService(Job job, CharSequence serviceName) {
        ModelIndex index = job.getModelIndex();
        for (Model.Id id : index.getModels(ServiceModel.class)) {
            if (id.getName().contentEquals(serviceName)) {
                job.setAttribute(ServiceConstant.SERVICE_INTERFACE_MODEL, (ServiceModel) index.getModel(id));
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the operation of that name in the job's service (see {@link #findService}) and sets it
     * as the job's {@link ServiceConstant#SERVICE_OPERATION_MODEL}.
     *
     * @return whether the operation was found
     */
    public static boolean findOperation(Job job, CharSequence operationName) {
        ServiceModel service = job.getAttribute(ServiceConstant.SERVICE_INTERFACE_MODEL);
        if (service == null) {
            return false;
        }
        for (Model.Id id : service.getOperations()) {
            if (id.getName().contentEquals(operationName)) {
                job.setAttribute(ServiceConstant.SERVICE_OPERATION_MODEL,
                        (OperationModel) job.getModelIndex().getModel(id));
                return true;
            }
        }
        return false;
    }
}

package com.amazon.coral.service;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;

/**
 * Implementers of each wire protocol provide an attribute with an implementation of
 * {@link ServiceIdentity} identifying the target service and operation of a request.
 */
public abstract class ServiceIdentity {

    public static final Constant<ServiceIdentity> SERVICE_IDENTITY = new Constant<>(ServiceIdentity.class, "");

    private final Model.Id service;
    private final Model.Id operation;

    /**
     * Creates a new {@link ServiceIdentity}
     *
     * @param service   non-null Id of the target service
     * @param operation non-null Id of the target operation
     */
    protected ServiceIdentity(final Model.Id service, final Model.Id operation) {
        // Both ids are checked here, so the getters never return null.
        if (service == null || operation == null) {
            throw new IllegalArgumentException(
                    "A service protocol must specify specific values for both service and operation.");
        }
        this.service = service;
        this.operation = operation;
    }

    /**
     * Returns the Id of the target service.
     *
     * @return Id containing the namespace and service name.
     */
    public final Model.Id getServiceId() {
        return service;
    }

    /**
     * Returns the name of the target service.
     *
     * @return fully-qualified name of the service.
     */
    public final String getServiceName() {
        // The namespace keeps its trailing '#': namespace "x#" and name "Y" give "x#Y".
        return service.getNamespace() + service.getName();
    }

    /**
     * Returns the Id of the target operation.
     *
     * @return Id containing the namespace and operation name.
     */
    public final Model.Id getOperationId() {
        return operation;
    }

    /**
     * Returns the name of the target operation.
     *
     * @return operation name.
     */
    public final String getOperationName() {
        // Only the name is returned; the operation's namespace is dropped.
        return operation.getName();
    }

    /**
     * Returns the model of the target service, where the protocol keeps it.
     *
     * @return the service model, or null here.
     */
    public ServiceModel getServiceModel() {
        return null;
    }

    /**
     * Returns the model of the target operation, where the protocol keeps it.
     *
     * @return the operation model, or null here.
     */
    public OperationModel getOperationModel() {
        return null;
    }

}

/*
 * A ServiceIdentity built from a service and an operation model, passing their ids to the
 * superclass and returning the same models from its getters.
 */
package com.amazon.coral.service;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;

final class DefaultServiceProtocol extends ServiceIdentity {
    private final ServiceModel serviceModel;
    private final OperationModel operationModel;

    DefaultServiceProtocol(ServiceModel serviceModel, OperationModel operationModel) {
        super(getID(serviceModel), getID(operationModel));
        this.serviceModel = serviceModel;
        this.operationModel = operationModel;
    }

    @Override
    public final ServiceModel getServiceModel() {
        return serviceModel;
    }

    @Override
    public final OperationModel getOperationModel() {
        return operationModel;
    }

    private static Model.Id getID(Model m) {
        // Runs inside the super call, so a null model fails before any field is set.
        if (m == null) {
            throw new IllegalArgumentException();
        }
        return m.getId();
    }
}

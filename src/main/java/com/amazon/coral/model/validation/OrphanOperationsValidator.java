package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validates all operations are attached to a service.
 *
 */
public class OrphanOperationsValidator extends AbstractModelVisitor {
    private static final Logger log = LogManager.getLogger(OrphanOperationsValidator.class);
    /**
     * Ids of every operation listed by any service, captured once at construction. Services added
     * to the index afterwards are not seen.
     */
    private final Set<Model.Id> operations;

    /**
     * Create a new OrphanOperationsValidator
     * This AbstractModelVisitor performs an in (!) memory operation. The model index
     * needs to be valid and complete.
     * @param index Coral model index
     * @exception IllegalArgumentException if the index is null
     */
    public OrphanOperationsValidator(final ModelIndex index) {
        this.operations = new HashSet<>();
        // Checked before the index is read, so a null index fails with IllegalArgumentException
        // rather than a NullPointerException.
        if (index == null) {
            throw new IllegalArgumentException();
        }
        for (Model.Id id : index.getModels(ServiceModel.class)) {
            // Assumes every id returned for ServiceModel resolves to a ServiceModel.
            ServiceModel model = (ServiceModel) index.getModel(id);
            for (Model.Id op : model.getOperations()) {
                // An operation listed by several services is stored once.
                operations.add(op);
            }
        }
    }

    /**
     * Check if operation model is part of a service
     * @param model Operation model
     * @return true if found in a service
     */
    private boolean isReferenced (final OperationModel model) {
        return operations.contains(model.getId());
    }

    /**
     * Handles operations not referenced by any service, package visibility so it can be overridden.
     * A warning will be logged here.
     * @param model Operation model under evaluation
     */
    void handleUnreferenced(OperationModel model) {
        // Only warns, so an orphan operation does not fail validation unless a package subclass
        // overrides this.
        log.warn("Operation is not included within any service definition: "+model.getId());
    }

    @Override
    public void onOperationModel(final OperationModel operationModel) {
        if (!isReferenced(operationModel)) {
            handleUnreferenced(operationModel);
        }
    }
}

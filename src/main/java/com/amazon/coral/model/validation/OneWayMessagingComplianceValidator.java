package com.amazon.coral.model.validation;

import com.amazon.coral.model.AbstractModelVisitor;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validates that a operation model conforms to
 * restrictions established by Coral's one way messaging specs
 *
 */
public class OneWayMessagingComplianceValidator extends AbstractModelVisitor {
    
    /**
     * Index from which to resolve models
     */
    private final ModelIndex index;
    
    private final Logger log = LogManager.getLogger(OneWayMessagingComplianceValidator.class);
    
    /**
     * Constructs the validator
     * @param index model index to resolve models
     */
    public OneWayMessagingComplianceValidator(final ModelIndex index) {
        // A null index is rejected at construction rather than surfacing later during a visit.
        if (null == index) {
            throw new IllegalArgumentException("Model index is null");
        }
        this.index = index;        
    }
    
    /**
     * Only non return value operations can be used to represent an one way 
     * message; an error is logged for operations with a return value.
     *
     * @param  operationModel the operation model being visited.
     */
    @Override
    public void onOperationModel(final OperationModel operationModel) {
        final Model.Id outputModelId = operationModel.getOutput();
        // Any output other than NONE triggers this, including ids that do not resolve. It only
        // logs and never throws, so the operation still passes validation.
        if(!(Model.Id.NONE.equals(outputModelId))) {
            log.error("One way transports do not support operations with return value. You will not be able to send"
            +" messages to the operation with model " + operationModel.getId() + " using one-way transport");
        }
    }
}

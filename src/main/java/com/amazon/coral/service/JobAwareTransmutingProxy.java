/*
 * Declares a transmute overload that also receives the current Job and a Metrics object.
 */
package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;

/**
 * A TransmutingProxy that has direct access to the Job context.
 */
public interface JobAwareTransmutingProxy extends TransmutingProxy {
    /**
     * X is inferred at the call site from the target type, not fixed by the implementation.
     */
    public <X extends Value,Y extends Value> X transmute(Job j, Metrics metrics, ServiceModel service,
            OperationModel operation, Model model, Y value)
            throws SerializationException;

}

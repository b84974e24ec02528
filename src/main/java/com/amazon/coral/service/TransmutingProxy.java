package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;

/**
 * Converts a request or reply body from one representation to another, for example from bytes to a bean.
 */
public interface TransmutingProxy {

    /**
     * Key under which a request or reply keeps the proxy that converts its body.
     */
    Constant<TransmutingProxy> INSTANCE = new Constant<>(TransmutingProxy.class, "Transmuting proxy");

    /**
     * Converts {@code value}, whose shape is described by {@code model}, for the given service and operation.
     */
    <X extends Value, Y extends Value> X transmute(Metrics metrics, ServiceModel service, OperationModel operation,
            Model model, Y value) throws SerializationException;
}

/*
 * Adapts the generic transmute call to a single untyped hook. The metrics argument is dropped, and
 * the hook's Value is cast to the type X that the caller expects.
 */
package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;

/**
 * A {@link TransmutingProxy} whose subclasses implement one untyped conversion, {@link #doTransmute}.
 */
public abstract class AbstractTransmutingProxy implements TransmutingProxy {

    @Override
    @SuppressWarnings("unchecked")
    public <X extends Value, Y extends Value> X transmute(final Metrics metrics, final ServiceModel service,
            final OperationModel operation, final Model model, final Y value) throws SerializationException {
        // The cast is unchecked, so a Value of the wrong type fails where the caller uses it as X,
        // not here.
        return (X) doTransmute(service, operation, model, value);
    }

    protected abstract Value doTransmute(ServiceModel service, OperationModel operation, Model model, Value value)
            throws SerializationException;
}

package com.amazon.coral.service;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.value.Value;

/**
 * A {@link TransmutingProxy} that returns every value as it is.
 */
public class NoopTransmutingProxy extends AbstractTransmutingProxy {

    @Override
    protected Value doTransmute(final ServiceModel service, final OperationModel operation, final Model model,
            final Value value) {
        return value;
    }
}

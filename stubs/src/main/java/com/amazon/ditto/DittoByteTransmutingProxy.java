// Stand-in for com.amazon.ditto.DittoByteTransmutingProxy of the Ditto JSON library, which no
// registry serves: bean value to JSON bytes through a Serializer. Only the members this project
// calls.
package com.amazon.ditto;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.value.Value;

/**
 * Writes a bean value as JSON bytes with a {@link Serializer}.
 */
public class DittoByteTransmutingProxy implements TransmutingProxy {
    private final TransmutingProxy writer;

    /**
     * @param compact taken for the caller's signature; this stand-in always writes compact JSON
     */
    public DittoByteTransmutingProxy(final Serializer serializer, final boolean compact) {
        this.writer = serializer.writer();
    }

    @Override
    public <X extends Value, Y extends Value> X transmute(final Metrics metrics, final ServiceModel service,
            final OperationModel operation, final Model model, final Y value) {
        return writer.transmute(metrics, service, operation, model, value);
    }
}

// Stand-in for com.amazon.ditto.DittoValueTransmutingProxy of the Ditto JSON library, which no
// registry serves: JSON bytes to a bean value through a Serializer and a bean proxy. Only the
// members this project calls.
package com.amazon.ditto;

import com.amazon.coral.json.util.JsonAssemblyMapper;
import com.amazon.coral.json.util.JsonAssemblyRestoringTransmutingProxy;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.value.Value;

/**
 * Reads JSON bytes with a {@link Serializer} and hands the parsed value to a bean proxy; with an
 * assembly mapper, bare {@code __type} names are qualified first.
 */
public class DittoValueTransmutingProxy implements TransmutingProxy {
    private final TransmutingProxy reader;

    /**
     * @param index taken for the caller's signature; the serializer and the bean proxy hold theirs
     */
    public DittoValueTransmutingProxy(final Serializer serializer, final TransmutingProxy beans,
            final ModelIndex index, final JsonAssemblyMapper mapper) {
        this.reader = serializer.reader(mapper == null ? beans : new JsonAssemblyRestoringTransmutingProxy(mapper, beans));
    }

    @Override
    public <X extends Value, Y extends Value> X transmute(final Metrics metrics, final ServiceModel service,
            final OperationModel operation, final Model model, final Y value) {
        return reader.transmute(metrics, service, operation, model, value);
    }
}

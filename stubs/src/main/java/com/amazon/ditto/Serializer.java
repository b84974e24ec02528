// Stand-in for com.amazon.ditto.Serializer of the Ditto JSON library, which no registry serves: a
// bean <-> JSON serializer, here handing the work to the project's own JSON transmuting proxies.
// Only the members this project calls.
package com.amazon.ditto;

import com.amazon.coral.model.HttpTraitsIndex;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.service.BeanJsonTransmutingProxy;
import com.amazon.coral.service.ByteJsonTransmutingProxy;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.service.http.BasicHttpHeaders;
import com.amazon.coral.service.http.HttpBeanPayloadTransmutingProxy;
import com.amazon.coral.service.json.EverynightByteTransmutingProxy;
import com.amazon.ditto.feature.FeatureConfig;

/**
 * Serializes beans of a model index to JSON bytes and reads them back.
 */
public class Serializer {
    private final ModelIndex index;
    private final boolean filter;

    Serializer(final ModelIndex index, final boolean filter) {
        this.index = index;
        this.filter = filter;
    }

    /**
     * @return a builder of the default features, over this serializer's model index
     */
    public FeatureConfig.Builder defaultConfigBuilder() {
        return new FeatureConfig.Builder(index);
    }

    /**
     * @return a proxy from a bean value to JSON bytes
     */
    TransmutingProxy writer() {
        // Filtering leaves the bound members out of the body the way the HTTP binding does; the
        // headers it collects are dropped, since the binding has already sent them.
        final TransmutingProxy bytes = new EverynightByteTransmutingProxy(new BeanJsonTransmutingProxy(index));
        return filter
                ? new HttpBeanPayloadTransmutingProxy(HttpTraitsIndex.getCachedIndex(index), new BasicHttpHeaders(), bytes, true)
                : bytes;
    }

    /**
     * @return a proxy from JSON bytes to the JSON value that {@code beans} turns into a bean value
     */
    TransmutingProxy reader(final TransmutingProxy beans) {
        return new ByteJsonTransmutingProxy(beans);
    }
}

/*
 * Builds the handler chain for the HTTP binding feature. The binding format is read from the
 * configuration, HttpBindingHandlerFactory turns it into a handler, and that handler is returned
 * as the only entry of a new list; any exception on the way is rewrapped with the feature id and
 * config key.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.client.Feature;
import com.amazon.coral.client.FeatureAssembler;
import com.amazon.coral.client.FeatureAssemblyException;
import com.amazon.coral.client.FeatureInfo;
import com.amazon.coral.client.PredefinedFeatureConstants;
import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.ChainComponent;
import com.amazon.coral.service.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@FeatureInfo(name = "httpBinding")
public class HttpBindingFeatureAssembler implements FeatureAssembler {

    /**
     * This id also names the feature in the assembly error message.
     */
    public Feature.Id getId() {
        return PredefinedFeatureConstants.HTTP_BINDING;
    }

    public List<? extends ChainComponent> assemble(final ConfigKey configKey, final Configuration configValue) {
        try {
            // On success the list holds exactly one handler, the one built for the configured
            // format.
            List<Handler> ret = new ArrayList<>();

            String formatKey = "httpBinding.format";
            // A missing format fails with the key name as the message.
            String format = Objects.requireNonNull(configValue.get(formatKey), formatKey);

            ret.add(HttpBindingHandlerFactory.createHttpBindingHandler(format));

            return ret;
        } catch (Exception ex) {
            // Both a missing format and a factory failure surface as FeatureAssemblyException,
            // naming the feature and the config key.
            throw new FeatureAssemblyException(
                    String.format("Assembling handlers for: %s failed for config key: %s", getId(), configKey.toString()), ex);
        }
    }
}

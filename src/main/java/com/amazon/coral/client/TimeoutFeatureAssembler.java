/*
 * Builds a single TimeoutHandler from the timeouts.operationTimeouts map in the configuration,
 * turning each string value into a Long. If the map is absent the handler gets null timeouts, and
 * if it is present but empty assembly fails with FeatureAssemblyException.
 */
package com.amazon.coral.client;

import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.Handler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Assembles a {@link TimeoutHandler} configured using the
 * timeouts.operationTimeouts map.
 */
@FeatureInfo(name = "timeouts.operationTimeouts")
public class TimeoutFeatureAssembler implements FeatureAssembler {

    @Override
    public List<Handler> assemble(ConfigKey configKey, Configuration configValue) {
        List<Handler> handlers = new LinkedList<>();
        handlers.add(assembleTimeoutHandler(configKey, configValue));
        return handlers;
    }

    private Handler assembleTimeoutHandler(ConfigKey configKey, Configuration configValue) {
        Map<String, Long> timeoutConfig = null;

        // The map is looked up under this assembler's own feature id string.
        Map<String, String> timeoutMap = configValue.findMap(getId().getId());
        if (timeoutMap != null) {
            // A present but empty map is rejected rather than producing a handler with no
            // timeouts.
            if (timeoutMap.size() == 0) {
                throw new FeatureAssemblyException(getId().getId() +
                        " map must not be empty in config key: " + configKey.toString());
            }

            timeoutConfig = new HashMap<>();
            for (String k : timeoutMap.keySet()) {
                // Long.valueOf throws NumberFormatException for a non-numeric value such as "5s",
                // which stops assembly.
                timeoutConfig.put(k, Long.valueOf(timeoutMap.get(k)));
            }
        }

        return new TimeoutHandler(timeoutConfig);
    }

    @Override
    public Feature.Id getId() {
        return PredefinedFeatureConstants.TIMEOUTS;
    }
}

/*
 * Turns the httpEndpoint feature configuration into a one-element handler list holding an
 * HttpDestinationClientHandler built from the httpEndpoint.url value. A missing url stops assembly
 * with FeatureAssemblyException naming the config key. getId ties this assembler to the predefined
 * HTTP endpoint feature id.
 */
package com.amazon.coral.client;

import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.Handler;

import java.util.LinkedList;
import java.util.List;

@FeatureInfo(name = "httpEndpoint")
public class HttpEndpointFeatureAssembler implements FeatureAssembler {
    public static final String URL_KEY = "httpEndpoint.url";

    @Override
    public List<Handler> assemble(ConfigKey configKey, Configuration configValue) {
        // A mutable LinkedList is returned, so a caller may add more handlers to it.
        List<Handler> handlers = new LinkedList<>();
        handlers.add(assembleHttpDestinationHandler(configKey, configValue));
        return handlers;
    }

    private static Handler assembleHttpDestinationHandler(ConfigKey configKey, Configuration configValue) {
        String url = configValue.get(URL_KEY);

        if (url == null) {
            throw new FeatureAssemblyException("HTTP endpoint url must not be null " +
                    " in config key: " + configKey.toString());
        }

        return new HttpDestinationClientHandler(url);
    }

    @Override
    public Feature.Id getId() {
        return PredefinedFeatureConstants.HTTP_ENDPOINT;
    }
}

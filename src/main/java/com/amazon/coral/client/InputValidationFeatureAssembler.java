/*
 * Decides from the inputValidation.enabled setting whether the client chain gets a new
 * InputValidationHandler. Assembly returns an empty list only when the value is exactly "false",
 * and a one-handler list otherwise, including when the key is absent.
 */
package com.amazon.coral.client;

import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.ChainComponent;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@FeatureInfo(name = "inputValidation")
public class InputValidationFeatureAssembler implements FeatureAssembler {
    private static final Logger log =
            LogManager.getLogger(InputValidationFeatureAssembler.class);

    private static final String enabledKey = "inputValidation.enabled";

    @Override
    public List<? extends ChainComponent> assemble(ConfigKey configKey, Configuration configValue) {
        String enabled = configValue.get(enabledKey);

        // The comparison is exact and case-sensitive, so "False" or "no" still enable validation.
        if ("false".equals(enabled)) {
            return Collections.emptyList();
        }

        log.debug(new StringBuilder("Adding handler ").append(InputValidationHandler.class).toString());

        // singletonList is immutable, unlike the LinkedList that the HTTP endpoint and timeout
        // assemblers return.
        return Collections.singletonList(new InputValidationHandler());
    }

    @Override
    public Feature.Id getId() {
        return PredefinedFeatureConstants.INPUT_VALIDATION;
    }
}

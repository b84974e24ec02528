package com.amazon.coral.client;

import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.ChainComponent;

import java.util.List;

/**
 * Builds the handlers of a feature from its configuration.
 */
public interface FeatureAssembler extends Feature {

    /**
     * @throws FeatureAssemblyException when the configuration does not make a feature
     */
    List<? extends ChainComponent> assemble(ConfigKey configKey, Configuration configValue);
}

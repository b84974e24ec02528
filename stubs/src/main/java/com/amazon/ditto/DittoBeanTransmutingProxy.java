// Stand-in for com.amazon.ditto.DittoBeanTransmutingProxy of the Ditto JSON library, which no
// registry serves: parsed JSON to a bean value, here through the project's JsonBeanTransmutingProxy.
// Only the members this project calls.
package com.amazon.ditto;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.service.JsonBeanTransmutingProxy;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.value.Value;
import com.amazon.ditto.feature.FeatureConfig;

/**
 * Turns a parsed JSON value into a bean value of the configured model index.
 */
public class DittoBeanTransmutingProxy implements TransmutingProxy {
    private final TransmutingProxy beans;

    public DittoBeanTransmutingProxy(final FeatureConfig config) {
        this.beans = new JsonBeanTransmutingProxy(config.getModelIndex());
    }

    @Override
    public <X extends Value, Y extends Value> X transmute(final Metrics metrics, final ServiceModel service,
            final OperationModel operation, final Model model, final Y value) {
        return beans.transmute(metrics, service, operation, model, value);
    }
}

package com.amazon.coral.client.http;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.HttpTraitsIndex;
import com.amazon.coral.model.JavaTraitsIndex;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.reflect.Invoker;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.service.http.HttpPayloadBeanTransmutingProxy;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Low level transmutation proxy for client HTTP responses with Coral bindings.
 */
public class HttpResponseTransmutingProxy extends HttpPayloadBeanTransmutingProxy {

    private static final Logger log = LogManager.getLogger(HttpResponseTransmutingProxy.class);
    /**
     * Set through setStatusCode and never cleared here, so a status stays in effect for later
     * transmute calls until it is set again.
     */
    private Integer status;

    public HttpResponseTransmutingProxy(HttpTraitsIndex index, TransmutingProxy delegate) {
        super(index, delegate);
    }

    /**
     * Sets the status code for the response; this status is placed
     * in the output structure by the {@link #transmute(Metrics, ServiceModel, OperationModel, Model, Value)} method if
     * the output structure contains a status member (not done if a Bean value is
     * passed in).
     *
     * @param status the status code
     */
    public void setStatusCode(Integer status) {
        this.status = status;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <X extends Value, Y extends Value> X transmute(Metrics metrics, ServiceModel service,
                                                          OperationModel operation, Model model, Y value)
            throws SerializationException {

        // Returned before delegation, so a status set through setStatusCode is never applied to a
        // BeanValue input.
        if (value instanceof BeanValue) {
            // Bean values are returned unchanged
            return (X) value;
        }

        log.debug("Using model " + model);

        // Contribute any status from response (may be null)
        BeanValue output = (BeanValue) super.transmute(metrics, service, operation, model, value);
        // The status is applied only when the superclass produced a non-null object; otherwise the
        // output is returned as is.
        Object object = output.getObject();
        if (object != null) {
            // The object may be of another structure than the model, such as a typed error.
            Model objectModel = JavaTraitsIndex.getCachedIndex(index).getModel(object.getClass());
            HttpTraitsIndex.StructureInfo structure = index.getStructure(objectModel == null ? model : objectModel);
            contributeStatus(object, structure);
        }

        return (X) output;
    }

    /**
     * Does nothing when no status was set or the structure has no status member; the setter
     * receives the boxed Integer.
     */
    private void contributeStatus(Object object, HttpTraitsIndex.StructureInfo structure) {
        if (object == null) {
            return;
        }

        if (status == null) {
            log.debug("Status not set on response");
            return;
        }

        if (structure.getStatusMember() != null) {
            Invoker responseCodeSetter = structure.getStatusMember().getSetter();
            responseCodeSetter.invoke(object, status);
        }
    }
}

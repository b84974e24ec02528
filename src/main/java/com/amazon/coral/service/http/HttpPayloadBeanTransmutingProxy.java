package com.amazon.coral.service.http;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.HttpTraitsIndex;
import com.amazon.coral.model.JavaTraitsIndex;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

/**
 * Turns an HTTP message into a bean: the delegate reads the body into the bean, or into its
 * payload member, and the header members are set from the headers (see {@link #setHeaders}).
 * Without a model the delegate's value is returned as it is.
 */
public class HttpPayloadBeanTransmutingProxy implements TransmutingProxy {
    protected final HttpTraitsIndex index;
    private final TransmutingProxy delegate;
    private HttpHeaders headers;

    public HttpPayloadBeanTransmutingProxy(HttpTraitsIndex index, TransmutingProxy delegate) {
        this.index = index;
        this.delegate = delegate;
    }

    /**
     * Sets the headers of the message to read next.
     */
    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <X extends Value, Y extends Value> X transmute(Metrics metrics, ServiceModel service,
            OperationModel operation, Model model, Y value) throws SerializationException {
        if (model == null) {
            return delegate.transmute(metrics, service, operation, null, value);
        }
        final HttpTraitsIndex.StructureInfo structure = index.getStructure(model);
        final HttpTraitsIndex.MemberInfo payloadMember = structure.getPayloadMember();
        final Object bean;
        if (payloadMember != null) {
            final Object payload = ((BeanValue) delegate.transmute(metrics, service, operation,
                    payloadMember.getTargetModel(), value)).getObject();
            final Model payloadModel = payload == null ? null
                    : JavaTraitsIndex.getCachedIndex(index).getModel(payload.getClass());
            if (payloadModel != null && !payloadModel.equals(payloadMember.getTargetModel())) {
                // Another structure than the payload's, such as a typed error, is the result itself.
                bean = payload;
            } else {
                bean = JavaTraitsIndex.getCachedIndex(index).newInstance(model);
                payloadMember.getSetter().invoke(bean, payload);
            }
        } else {
            bean = ((BeanValue) delegate.transmute(metrics, service, operation, model, value)).getObject();
        }
        if (bean != null && headers != null) {
            // The delegate may have read another structure than the model, such as a typed error.
            final Model beanModel = JavaTraitsIndex.getCachedIndex(index).getModel(bean.getClass());
            for (HttpTraitsIndex.NamedMemberInfo header
                    : index.getStructure(beanModel == null ? model : beanModel).getHeaderMembers()) {
                final CharSequence headerValue = headers.getValue(header.getName());
                if (headerValue != null) {
                    header.getSetter().invoke(bean, SimpleConversionHelper.Default.get()
                            .convertTo(headerValue, (SimpleModel) header.getTargetModel()));
                }
            }
        }
        return (X) new BeanValue(bean);
    }
}

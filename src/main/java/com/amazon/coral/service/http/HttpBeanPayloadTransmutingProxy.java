package com.amazon.coral.service.http;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.HttpTraitsIndex;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;
import com.amazon.coral.value.bean.FilteredBeanValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a bean into an HTTP message: its header members are added to the headers, and its payload
 * member, or else the bean, is written to bytes by the delegate. With {@code filter}, the delegate
 * gets the bean as a {@link FilteredBeanValue} whose object maps the names of the members with no
 * HTTP binding to their values, so bound members stay out of the body. The result is never null.
 */
public class HttpBeanPayloadTransmutingProxy implements TransmutingProxy {
    protected final HttpTraitsIndex index;
    private final HttpHeaders headers;
    private final TransmutingProxy delegate;
    private final boolean filter;

    public HttpBeanPayloadTransmutingProxy(HttpTraitsIndex index, HttpHeaders headers, TransmutingProxy delegate,
            boolean filter) {
        this.index = index;
        this.headers = headers;
        this.delegate = delegate;
        this.filter = filter;
    }

    /**
     * @return the headers, with those of the last bean added
     */
    public HttpHeaders getHeaders() {
        return headers;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <X extends Value, Y extends Value> X transmute(Metrics metrics, ServiceModel service,
            OperationModel operation, Model model, Y value) throws SerializationException {
        final Object bean = value == null ? null : ((BeanValue) value).getObject();
        Model payloadModel = model;
        Value payload = value;
        if (bean != null) {
            final HttpTraitsIndex.StructureInfo structure = index.getStructure(model);
            for (HttpTraitsIndex.NamedMemberInfo header : structure.getHeaderMembers()) {
                final Object headerValue = header.getGetter().invoke(bean);
                if (headerValue != null) {
                    headers.addValue(header.getName(), SimpleConversionHelper.Default.get()
                            .convertToString(headerValue, (SimpleModel) header.getTargetModel()));
                }
            }
            final HttpTraitsIndex.MemberInfo payloadMember = structure.getPayloadMember();
            if (payloadMember != null) {
                payloadModel = payloadMember.getTargetModel();
                payload = new BeanValue(payloadMember.getGetter().invoke(bean));
            } else if (filter) {
                final Map<String, Object> body = new LinkedHashMap<>();
                for (HttpTraitsIndex.NamedMemberInfo member : structure.getBodyMembers()) {
                    body.put(member.getName(), member.getGetter().invoke(bean));
                }
                payload = new FilteredBeanValue(body, (BeanValue) value);
            }
        }
        final ByteValue bytes = delegate.transmute(metrics, service, operation, payloadModel, payload);
        return (X) (bytes == null ? new ByteValue(new byte[0]) : bytes);
    }
}

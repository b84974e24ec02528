package com.amazon.coral.client;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

/**
 * Value-passthrough proxy, returns BeanValue instances unchanged
 * without overhead and leaves all other conversions to another proxy
 * implementation.
 */
public class BeanPassthroughProxy implements TransmutingProxy {
    private final TransmutingProxy delegate;
    
    /**
     * Construct a new BeanPassthroughProxy with the given delegate.  Any
     * value that is not a BeanValue will be converted by the delegate.
     * 
     * @param delegate the transmuting proxy for non-BeanValue values
     */
    public BeanPassthroughProxy(TransmutingProxy delegate) {
        // Every value that is not a BeanValue goes to the delegate, so one is required.
        if (delegate == null) {
            throw new IllegalArgumentException();
        }
        this.delegate = delegate;
    }

    /**
     * Convert an Value, optionally given service/operation/binding model
     * information.  This is delegated to the delegate proxy unless the
     * source value is a BeanValue, in which case it is returned as is.
     * 
     * @param <X> the target type
     * @param <Y> the source type
     * @param metrics the metrics to record metrics to
     * @param service the service model
     * @param operation the operation model
     * @param model the binding model
     * @param value the source value object that shape model represents
     * @return a target value that is shape model as well
     * @throws SerializationException if the value could not be converted
     */
    @Override
    @SuppressWarnings("unchecked")
    public <X extends Value, Y extends Value> X transmute(
            Metrics metrics, ServiceModel service,
            OperationModel operation, Model model, Y value)
        throws SerializationException {
        // The unchecked cast does not check X here. If a BeanValue is not of the requested target
        // type, the ClassCastException appears at the caller's use site. A null value is not a
        // BeanValue, so it goes to the delegate.
        if (value instanceof BeanValue) {
            return (X)value;
        }
        return delegate.transmute(metrics, service, operation, model, value);
    }
}

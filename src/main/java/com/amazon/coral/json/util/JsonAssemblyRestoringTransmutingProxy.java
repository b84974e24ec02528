/*
 * Restores the namespace on a bare __type of an incoming JSON body before handing it to the
 * delegate. The object is changed in place, so the caller's value keeps the qualified name
 * afterwards.
 */
package com.amazon.coral.json.util;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.JsonValue;
import com.amazon.coral.value.Value;

import org.json.JSONObject;

/**
 * Qualifies a bare {@code __type} of the JSON object it gets with its namespace, then hands the
 * object to its delegate.
 */
public class JsonAssemblyRestoringTransmutingProxy implements TransmutingProxy {
    private final JsonAssemblyMapper mapper;
    private final TransmutingProxy delegate;

    public JsonAssemblyRestoringTransmutingProxy(final JsonAssemblyMapper mapper, final TransmutingProxy delegate) {
        this.mapper = mapper;
        this.delegate = delegate;
    }

    @Override
    public <X extends Value, Y extends Value> X transmute(final Metrics metrics, final ServiceModel service,
            final OperationModel operation, final Model model, final Y value) throws SerializationException {
        // The value must be a JsonValue; any other value fails here with a ClassCastException.
        final Object object = ((JsonValue) value).getJson();
        // Only a top-level object is rewritten; nested objects keep their __type as it is.
        if (object instanceof JSONObject && ((JSONObject) object).has(JsonAssemblyMapper.TYPE)) {
            final JSONObject typed = (JSONObject) object;
            // For example, Foo defined once in com.example becomes com.example#Foo, while a
            // qualified name, or a bare name used by several namespaces or by none, stays
            // unchanged.
            typed.put(JsonAssemblyMapper.TYPE, mapper.restore(typed.getString(JsonAssemblyMapper.TYPE)));
        }
        return delegate.transmute(metrics, service, operation, model, value);
    }
}

/*
 * Wraps another transmuting proxy whose result is a JSON value and turns that JSON into UTF-8
 * bytes, so the caller gets a ByteValue whatever X it names.
 */
package com.amazon.coral.service.json;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.JsonValue;
import com.amazon.coral.value.Value;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Writes the {@link JsonValue} its delegate makes as a {@link ByteValue} of UTF-8 JSON; no JSON
 * gives no bytes.
 */
public class EverynightByteTransmutingProxy implements TransmutingProxy {
    private final TransmutingProxy delegate;

    public EverynightByteTransmutingProxy(final TransmutingProxy delegate) {
        this.delegate = delegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <X extends Value, Y extends Value> X transmute(final Metrics metrics, final ServiceModel service,
            final OperationModel operation, final Model model, final Y value) throws SerializationException {
        // The delegate's generic result is inferred as JsonValue here, so a delegate returning
        // another value type fails with ClassCastException at this assignment.
        final JsonValue json = delegate.transmute(metrics, service, operation, model, value);
        // A null JSON tree gives a zero-length array rather than the text null; otherwise
        // JSONObject.valueToString writes the tree as JSON text before UTF-8 encoding.
        return (X) new ByteValue(json.getJson() == null
                ? new byte[0] : JSONObject.valueToString(json.getJson()).getBytes(StandardCharsets.UTF_8));
    }
}

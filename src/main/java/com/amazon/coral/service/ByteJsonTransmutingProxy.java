/*
 * Parses a byte payload as UTF-8 JSON and passes the result, wrapped in a JsonValue, to a delegate
 * proxy along with the same metrics, service, operation and model. A null value or an empty byte
 * array is not an error: the delegate gets a JsonValue holding null. Bytes the tokener cannot read
 * as JSON become a SerializationException, and the delegate is then never called.
 */
package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.JsonValue;
import com.amazon.coral.value.Value;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses a {@link ByteValue} of UTF-8 JSON into a {@link JsonValue} (no bytes give a null one) and
 * hands that to its delegate.
 */
public class ByteJsonTransmutingProxy implements TransmutingProxy {
    private final TransmutingProxy delegate;

    public ByteJsonTransmutingProxy(final TransmutingProxy delegate) {
        this.delegate = delegate;
    }

    @Override
    public <X extends Value, Y extends Value> X transmute(final Metrics metrics, final ServiceModel service,
            final OperationModel operation, final Model model, final Y value) throws SerializationException {
        // Any non-null input is cast to ByteValue, so another Value type fails here with a
        // ClassCastException.
        final byte[] bytes = value == null ? null : ((ByteValue) value).getBytes();
        Object json = null;
        if (bytes != null && bytes.length > 0) {
            try {
                json = new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
            } catch (JSONException e) {
                throw new SerializationException("Not JSON", e);
            }
        }
        // The delegate is called even when nothing was parsed, so it must accept a JsonValue whose
        // JSON is null.
        return delegate.transmute(metrics, service, operation, model, new JsonValue(json));
    }
}

package com.amazon.coral.client.http;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.HttpTraits;
import com.amazon.coral.model.HttpTraitsIndex;
import com.amazon.coral.model.ListModel;
import com.amazon.coral.model.MapModel;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.SimpleModel;
import com.amazon.coral.model.TimestampModel;
import com.amazon.coral.reflect.Invoker;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.service.http.HttpBeanPayloadTransmutingProxy;
import com.amazon.coral.service.http.HttpHeaders;
import com.amazon.coral.service.http.SimpleConversionHelper;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.util.http.uri.UriBuilder;
import com.amazon.coral.util.http.uri.UriPattern;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Low-level transmutation proxy for client HTTP requests with Coral data binding. Besides delegating the payload
 * binding, it assembles the request URI and records the HTTP verb of the operation.
 */
public class HttpRequestTransmutingProxy extends HttpBeanPayloadTransmutingProxy {
    /**
     * uri and verb hold the result of the last transmute call, so each instance carries per-call
     * state; read them after transmute returns and before the next call.
     */
    private String uri;
    private String verb;
    private final SimpleConversionHelper conversionHelper;

    /**
     * Creates proxy for the given HTTP bindings trait index and downstream proxy
     *
     * @param index HTTP traits index
     * @param headers HTTP headers
     * @param delegate Proxy to which this proxy delegates
     */
    public HttpRequestTransmutingProxy(HttpTraitsIndex index, HttpHeaders headers, TransmutingProxy delegate) {
        this(index, headers, delegate, SimpleConversionHelper.Default.get());
    }

    /**
     * The helper renders non-timestamp simple label values as strings.
     */
    public HttpRequestTransmutingProxy(HttpTraitsIndex index, HttpHeaders headers,
                                       TransmutingProxy delegate, SimpleConversionHelper conversionHelper) {
        super(index, headers, delegate, true);
        this.conversionHelper = conversionHelper;
    }

    /**
     * Gets the URI assembled during the last transmutation.
     *
     * @return the URI output
     */
    public String getUri() {
        return uri;
    }

    /**
     * Gets the HTTP verb
     *
     * @return the HTTP verb.
     */
    public String getVerb() {
        return verb;
    }

    /**
     * Generate client bindings for the given model.
     *
     * @param metrics operation metrics
     * @param service Description of service using these bindings.
     * @param operation Description of operation using these bindings.
     * @param model Description of domain model for which bindings to generate.
     * @param value value with which to generate bindings
     * @return bindings
     * @throws SerializationException serialization failed
     */
    @Override
    @SuppressWarnings("unchecked")
    public <X extends Value, Y extends Value> X transmute(Metrics metrics, ServiceModel service,
                                                          OperationModel operation, Model model, Y value)
            throws SerializationException {

        // Checked first, so an operation without HttpTraits fails before the URI or verb is
        // touched.
        HttpTraits operationTraits = operation.getTraits(HttpTraits.class);
        if (operationTraits == null) {
            throw new RuntimeException("Operation must have HttpTraits to be used with Http bindings");
        }

        // A non-null value is assumed to be a BeanValue; any other Value type fails the cast.
        Object input = value == null ? null : ((BeanValue)value).getObject();
        if (input != null && model == null) {
            throw new IllegalArgumentException("Received non-null object for null model.");
        }

        // Without a model there is no structure, and assembleUri falls back to the URI pattern
        // with no labels. The URI is built before the verb is set, so if assembly throws, verb
        // keeps the previous call's value.
        HttpTraitsIndex.StructureInfo inputStructure = model == null ? null : index.getStructure(model);

        // Construct the URI from the input
        assembleUri(input, service, operation, inputStructure);

        // Take the HTTP verb from the operation traits
        verb = operationTraits.getVerb();

        // Delegate the payload binding to the superclass
        return super.transmute(metrics, service, operation, model, value);
    }

    /**
     * A raw URI member, when present, replaces the pattern entirely; otherwise the operation's
     * pattern is filled from labeled members and the query map.
     */
    private void assembleUri(Object input, ServiceModel service, OperationModel operation,
                             HttpTraitsIndex.StructureInfo structure) {
        if (structure != null && structure.getUriMember() != null) {
            Invoker getter = structure.getUriMember().getGetter();

            Object uriObject = getter.invoke(input);
            if (uriObject == null) {
                throw new RuntimeException("Raw URI field may not be left null");
            }

            // Any object is accepted here; its string form becomes the URI unchanged.
            uri = String.valueOf(uriObject);
        } else {
            UriPattern uriPattern = index.getUriPattern(service, operation);
            if (uriPattern == null) {
                throw new RuntimeException("No Uri pattern available for operation");
            }

            UriBuilder builder = uriPattern.newBuilder();

            // With null input the pattern is rendered with no labels or query values.
            if (input != null) {
                // Each label must be bound to a simple model or a list of simple values. A list
                // adds the label once per element, so ["a", "b"] makes two addLabel calls for the
                // same label. Null values and null elements are skipped.
                for (HttpTraitsIndex.NamedMemberInfo nmi : structure.getLabeledMembers()) {
                    String label = nmi.getName();
                    Invoker getter = nmi.getGetter();
                    Model targetModel = nmi.getTargetModel();
                    if (targetModel instanceof SimpleModel) {
                        Object o = getter.invoke(input);
                        String value = convertToString(o, (SimpleModel) targetModel);
                        if (value != null) {
                            builder.addLabel(label, value);
                        }
                    } else if (targetModel instanceof ListModel) {
                        ListModel lm = (ListModel) targetModel;
                        Model memberModel = index.getModel(lm.getMemberModel().getTarget());
                        if (!(memberModel instanceof SimpleModel)) {
                            throw new RuntimeException(
                                    "Unexpected member model for ListModel bound to label: " + memberModel);
                        }

                        List<Object> list = (List<Object>) getter.invoke(input);
                        if (list != null) {
                            for (Object listValue : list) {
                                String value = convertToString(listValue, (SimpleModel) memberModel);
                                if (value != null) {
                                    builder.addLabel(label, value);
                                }
                            }
                        }
                    } else {
                        throw new RuntimeException("Unexpected model type bound to label: " + targetModel);
                    }
                }

                HttpTraitsIndex.MemberInfo mm = structure.getQueryMapMember();
                if (mm != null) {
                    Model targetModel = mm.getTargetModel();
                    if (!(targetModel instanceof MapModel)) {
                        throw new IllegalArgumentException(
                                "Unexpected model type bound to query map: " + targetModel);
                    }

                    Invoker getter = mm.getGetter();
                    Map<String, Object> map = (Map<String, Object>) getter.invoke(input);

                    // A null map adds no query values.
                    if (map == null) {
                        map = Collections.emptyMap();
                    }

                    // Values may be a single string or a list of strings
                    for (String key : map.keySet()) {
                        // Each value must be a String or a List of Strings; anything else,
                        // including a null value or a null list element, throws. Values are added
                        // in the map's key iteration order.
                        Object intermediateValue = map.get(key);
                        // Single valued case
                        if (intermediateValue instanceof String) {
                            builder.addQueryMapValue(key, (String)intermediateValue);
                        } else if (intermediateValue instanceof List) {
                            for (Object mapValue : ((List) intermediateValue)) {
                                if (mapValue instanceof String) {
                                    builder.addQueryMapValue(key, (String)mapValue);
                                } else {
                                    throw new IllegalArgumentException(
                                            "Unexpected value type bound to query map key: " + key);
                                }
                            }
                        } else {
                            throw new IllegalArgumentException(
                                    "Unexpected value type bound to query map key: " + key);
                        }
                    }
                }
            }

            // uri is replaced only after every label and query value has been added.
            uri = builder.newUri().toString();
        }
    }

    /**
     * Null in, null out, so callers can skip absent labels.
     */
    private String convertToString(Object input, SimpleModel targetModel) {
        if (input == null) {
            return null;
        }

        // Timestamps are formatted as ISO-8601 instants
        if (targetModel instanceof TimestampModel) {
            // Timestamp members are expected to hold java.util.Date; the instant is written in
            // UTC, so epoch 0 gives "1970-01-01T00:00:00Z".
            return DateTimeFormatter.ISO_INSTANT.format(((Date) input).toInstant());
        }

        return conversionHelper.convertToString(input, targetModel).toString();
    }
}

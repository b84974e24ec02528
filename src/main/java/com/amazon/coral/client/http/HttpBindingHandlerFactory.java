/*
 * Builds an HttpBindingHandler for one of three wire formats named by a string. rest-xml uses the
 * handler's default XML proxies. aws-json-1.1 stacks JSON bean and byte proxies around one shared
 * assembly mapper. rest-json builds its request and response proxies by reflection from classes
 * loaded at runtime. Every call creates a fresh model index from DetectedModelIndexFactory, and
 * for rest-json a private request proxy chooses between two serializers by the type of the value
 * it receives.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.json.util.JsonAssemblyMapper;
import com.amazon.coral.json.util.JsonAssemblyRestoringTransmutingProxy;
import com.amazon.coral.json.util.JsonAssemblyStrippingTransmutingProxy;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;
import com.amazon.coral.service.BeanJsonTransmutingProxy;
import com.amazon.coral.service.ByteJsonTransmutingProxy;
import com.amazon.coral.service.JsonBeanTransmutingProxy;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.service.json.EverynightByteTransmutingProxy;
import com.amazon.coral.transmute.SerializationException;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;
import com.amazon.coral.value.bean.FilteredBeanValue;

import java.lang.reflect.Method;

final class HttpBindingHandlerFactory {
    private static final String DITTO_CORAL_RPC_SUPPORT_FACTORY =
            "com.amazon.ditto.CoralRpcSerializerFactory";
    private static final String DITTO_FEATURE_CONFIG =
            "com.amazon.ditto.feature.FeatureConfig";
    private static final String DITTO_SERIALIZER =
            "com.amazon.ditto.Serializer";

    static HttpBindingHandler createHttpBindingHandler(final String format) {
        // Matching is exact and case-sensitive, so "REST-JSON" falls to the default branch and
        // throws UnsupportedOperationException. A null format throws NullPointerException from the
        // string switch itself.
        switch (format) {
            case "rest-xml":
                return createRestXmlHandler();
            case "rest-json":
                return createRestJsonHandler();
            case "aws-json-1.1":
                return createAwsJson11Handler();
            default:
                throw new UnsupportedOperationException(
                        String.format("Unknown format: %s", format));
        }
    }

    private static HttpBindingHandler createRestXmlHandler() {
        return new HttpBindingHandler();
    }

    /**
     * One JsonAssemblyMapper instance goes to both the stripping proxy on the request side and the
     * restoring proxy on the response side. Both of those wrap proxies built over the same model
     * index that the mapper uses.
     */
    private static HttpBindingHandler createAwsJson11Handler() {
        final ModelIndex modelIndex = new DetectedModelIndexFactory().newModelIndex();
        final JsonAssemblyMapper assemblyMapper = new JsonAssemblyMapper(modelIndex);

        return new HttpBindingHandler(
                new EverynightByteTransmutingProxy(
                        new JsonAssemblyStrippingTransmutingProxy(
                                assemblyMapper,
                                new BeanJsonTransmutingProxy(modelIndex))),
                new ByteJsonTransmutingProxy(
                        new JsonAssemblyRestoringTransmutingProxy(
                                assemblyMapper,
                                new JsonBeanTransmutingProxy(modelIndex))),
                "application/x-amz-json-1.1");
    }

    private static HttpBindingHandler createRestJsonHandler() {
        final ModelIndex modelIndex = new DetectedModelIndexFactory().newModelIndex();
        // Every reflective step runs inside this block, so a missing class, a missing method or a
        // failing constructor or factory method ends up wrapped in the IllegalStateException
        // below. An exception thrown inside an invoked method arrives as
        // InvocationTargetException.
        try {
            // serializer for the client request
            final Object coralClientSerializer = loadClass(DITTO_CORAL_RPC_SUPPORT_FACTORY)
                    .getMethod("newCoralRestJsonSerializerForClients", ModelIndex.class)
                    .invoke(null, modelIndex);

            // serializer for payloads
            final Object bytesOnlySerializer = loadClass(DITTO_CORAL_RPC_SUPPORT_FACTORY)
                    .getMethod("newCoralRestJsonSerializerForPayloads",
                            ModelIndex.class,
                            boolean.class)
                    .invoke(null, modelIndex, false);

            // one byte proxy per serializer, for clients and for payloads
            TransmutingProxy dittoByteCompactingTmpForClients =
                    getDittoByteTransmutingProxy(coralClientSerializer);
            // Both byte proxies come from the same helper, so they differ only in the serializer
            // they wrap.
            TransmutingProxy dittoByteCompactingTmpForPayloads =
                    getDittoByteTransmutingProxy(bytesOnlySerializer);

            //set the request proxy
            final TransmutingProxy requestProxy =
                    new RequestTransmutingProxy(dittoByteCompactingTmpForClients, dittoByteCompactingTmpForPayloads);

            // default feature config of the client serializer
            final Object dittoFeatureConfig = getFeatureConfig(coralClientSerializer);

            // bean proxy built with the feature config
            final TransmutingProxy serializingTransmutingPxy =
                    (TransmutingProxy) loadClass("com.amazon.ditto.DittoBeanTransmutingProxy")
                            .getConstructor(loadClass(DITTO_FEATURE_CONFIG))
                            .newInstance(dittoFeatureConfig);

            // constructor takes four arguments: coralClientSerializer, proxy, model index and assembly mapper (null)
            final TransmutingProxy responseProxy =
                    (TransmutingProxy) loadClass("com.amazon.ditto.DittoValueTransmutingProxy")
                            .getConstructor(
                                    loadClass(DITTO_SERIALIZER),
                                    TransmutingProxy.class,
                                    ModelIndex.class,
                                    JsonAssemblyMapper.class
                            ).newInstance(coralClientSerializer, serializingTransmutingPxy, modelIndex, null);
            // The request proxy routes between the two byte proxies. The response proxy decodes
            // with the client serializer and builds beans through the proxy configured with the
            // feature config.
            return new HttpBindingHandler(
                    requestProxy,
                    responseProxy,
                    "application/json");
        } catch (Throwable t) {
            // The catch takes Throwable, so Errors such as NoClassDefFoundError raised while
            // linking the loaded classes are converted here too. The original failure is kept as
            // the cause.
            throw new IllegalStateException(
                    "Could not load class from DittoCoralSupport package. " +
                            "Please make sure DittoCoralSupport-1.1 is on your classpath.", t);
        }
    }

    /**
     * Classes are resolved through the loader that defined this factory, not the thread context
     * loader. A ClassNotFoundException propagates to the caller's catch.
     */
    private static Class<?> loadClass(final String className)
            throws ClassNotFoundException {
        return HttpBindingHandlerFactory.class.getClassLoader().
                loadClass(className);
    }

    private static TransmutingProxy getDittoByteTransmutingProxy(final Object coralClientSerializer)
            throws ReflectiveOperationException {
        // The constructor is looked up by the serializer type and a boolean, and the flag is
        // always passed as true. Class.forName with one argument also resolves through this
        // class's defining loader, the same loader that loadClass uses.
        return (TransmutingProxy)
                HttpBindingHandlerFactory.class.getClassLoader()
                        .loadClass("com.amazon.ditto.DittoByteTransmutingProxy")
                        .getConstructor(Class.forName(DITTO_SERIALIZER), boolean.class)
                        .newInstance(coralClientSerializer, true);
    }

    /**
     * Builds a default ditto feature config through the serializer's defaultConfigBuilder method.
     *
     * @param coralClientSerializer the serializer providing defaultConfigBuilder
     * @return the built feature config
     * @throws ReflectiveOperationException if the reflective calls fail
     */
    private static Object getFeatureConfig(final Object coralClientSerializer)
            throws ReflectiveOperationException {
        // getMethod finds only public methods, including inherited ones. A serializer without a
        // public no-argument defaultConfigBuilder throws NoSuchMethodException here.
        final Method defaultConfigBuilderMethod = coralClientSerializer.getClass().getMethod("defaultConfigBuilder");
        // setAccessible(true) lets the invoke succeed even when the runtime class that declares
        // the public method is not itself public.
        defaultConfigBuilderMethod.setAccessible(true);
        final Object featureConfigBuilder = defaultConfigBuilderMethod.invoke(coralClientSerializer);
        // build is looked up on the builder's runtime class. Its result is passed unchecked to the
        // constructor that expects the feature config type.
        return featureConfigBuilder.getClass().getMethod("build").invoke(featureConfigBuilder);
    }

    /**
     * Chooses a byte proxy by the runtime type of the value. Filtered bean values are unwrapped
     * and go to the client serializer, and plain bean values go to the payload serializer.
     */
    private static final class RequestTransmutingProxy
        implements TransmutingProxy {
        /**
         * Both fields are set once in the constructor and are not null-checked.
         */
        private TransmutingProxy clientByteProxy;
        private TransmutingProxy payloadByteProxy;

        RequestTransmutingProxy(TransmutingProxy clientByteProxy, TransmutingProxy payloadByteProxy) {
            this.clientByteProxy = clientByteProxy;
            this.payloadByteProxy = payloadByteProxy;
        }

        @Override
        public <X extends Value, Y extends Value>
        X transmute(Metrics metrics, ServiceModel service, OperationModel operation,
                    Model model, Y value) throws SerializationException {

            // This test comes before the BeanValue test, so a FilteredBeanValue reaches the client
            // proxy even if it would also pass the BeanValue check.
            if (value instanceof FilteredBeanValue) {
                BeanValue unfilteredValue = ((FilteredBeanValue) value).getUnfilteredBeanValue();
                // filtered values go through the client byte proxy
                return clientByteProxy.transmute(metrics, service, operation, model, unfilteredValue);
            }

            if (value instanceof BeanValue) {
                // payload values go through the payload byte proxy
                return payloadByteProxy.transmute(metrics, service, operation, model, value);
            }

            // A null value fails both instanceof tests and ends here, as does any other Value
            // type.
            throw new IllegalArgumentException(
                    "Expected BeanValue or FilteredBeanValue, got " + value);
        }
    }
}

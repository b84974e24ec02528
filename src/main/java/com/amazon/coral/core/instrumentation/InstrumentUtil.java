package com.amazon.coral.core.instrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A utility serving as the entry point for Coral SDK consumers to interact with
 * core instrumentation types.
 */
public final class InstrumentUtil {
    private static final Logger LOG = LogManager.getLogger(InstrumentUtil.class);

    private static final Set<String> ALLOW_LISTED_SERVICE_INSTRUMENTS = new HashSet<>(Arrays.asList(
            "com.amazon.coral.core.instrumentation.TestInstrumentFactory",
            "com.amazon.disco.agent.coral.DiscoCoralInstrumentProvider",
            "com.amazon.coral.cloudauth.instrument.CloudAuthServiceInstrumentProvider",
            "com.amazon.transitiveauth.leakdetection.TransitiveAuthLeakDetectionInstrumentProvider"
    ));

    private static final Set<String> ALLOW_LISTED_CLIENT_INSTRUMENTS = new HashSet<>(Arrays.asList(
            "com.amazon.coral.core.instrumentation.TestInstrumentFactory",
            "com.amazon.disco.agent.coral.DiscoCoralInstrumentProvider",
            "com.amazon.delegation.coralclient.instruments.BigmeshRuntimeCoralInstrumentFactory",
            "com.amazon.transitiveauth.coral.client.TransitiveAuthCallAttachmentInstrumentProvider"
    ));

    /**
     * Built once, during class initialisation. Providers are discovered a single time, and every
     * caller shares the same fanout.
     */
    private static final ServiceInstrument SERVICE_INSTRUMENT =
            new ServiceInstrumentFanout(checkAndLoad(ServiceInstrumentProvider.class, ALLOW_LISTED_SERVICE_INSTRUMENTS, ServiceInstrumentProvider::newServiceInstrument));

    private static final ClientInstrument CLIENT_INSTRUMENT =
            new ClientInstrumentFanout(checkAndLoad(ClientInstrumentProvider.class, ALLOW_LISTED_CLIENT_INSTRUMENTS, ClientInstrumentProvider::newClientInstrument));

    /**
     * Do not instantiate this class. This class is utility class only.
     */
    private InstrumentUtil() {
    }

    /**
     * Finds every ServiceLoader registration of typeToLoad that is visible to this class's loader
     * and named in allowList, and turns each one into an instrument through transformer. The
     * returned list is unmodifiable. With no such registrations it is empty, and the fanout then
     * does nothing.
     */
    private static <T, O> List<O> checkAndLoad(
            final Class<T> typeToLoad,
            final Set<String> allowList,
            final Function<T, O> transformer) {

        final List<T> providers = new ArrayList<>();

        // Only an allow-listed registration is created. A broken registration throws
        // ServiceConfigurationError here, and that error fails the static initialisation of this class.
        for (final ServiceLoader.Provider<T> registration : ServiceLoader.load(typeToLoad, InstrumentUtil.class.getClassLoader())
                .stream().filter(r -> allowList.contains(r.type().getName())).collect(Collectors.toList())) {
            final T provider = registration.get();
            LOG.error("====== DEBUG: Loading instrumentation {}", provider.getClass());

            providers.add(provider);
        }

        // Randomize the order in which the instruments are invoked
        Collections.shuffle(providers);
        // Shuffling happens before transformer runs, so delegate order differs between runs and no
        // instrument may rely on it. Each provider yields exactly one instrument.
        return Collections.unmodifiableList(providers.stream().map(transformer).collect(Collectors.toList()));
    }

    /**
     * @return singleton instance of ServiceInstrument
     */
    public static ServiceInstrument getServiceInstrument() {
        return SERVICE_INSTRUMENT;
    }

    /**
     * @return singleton instance of ClientInstrument
     */
    public static ClientInstrument getClientInstrument() {
        return CLIENT_INSTRUMENT;
    }
}

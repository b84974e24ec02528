package com.amazon.coral.client;

import com.amazon.coral.annotation.Operation;
import com.amazon.coral.annotation.Service;
import com.amazon.coral.reflect.AnnotationUtil;
import com.amazon.coral.reflect.InvocationInterceptor;
import com.amazon.coral.reflect.invoke.ClientInterceptorFactory;
import com.amazon.coral.service.Call;
import com.amazon.coral.service.ContinuationOrchestrator;
import com.amazon.coral.service.InternalFailure;
import com.amazon.coral.service.Orchestrator;
import com.amazon.coral.util.reflection.MetaInfClassLocator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves Dispatchers from a service/operation pair.
 */
public class DispatcherFactory
{
    /**
     * Log for logging.
     */
    private static final Logger log = LogManager.getLogger(DispatcherFactory.class);

    /**
     * Registered Call Classes.
     */
    private final Map<String, Map<String, Dispatcher>> registry;

    /**
     * @param contOrchestrator the ContinuationOrchestrator that the Dispatchers will use.
     * @param orchestrator the Orchestrator that the Dispatchers will use.
     * @param callClasses the Call implementation classes that represent operations.
     * @param interceptors the interceptors.
     */
    public DispatcherFactory(ContinuationOrchestrator contOrchestrator, Orchestrator orchestrator,
            Iterable<Class<? extends Call>> callClasses, List<InvocationInterceptor> interceptors)
    {
        // Exactly one of the two orchestrators must be given. Passing neither or both is rejected.
        if (orchestrator == null && contOrchestrator == null) throw new IllegalArgumentException();
        if (orchestrator != null && contOrchestrator != null)
            throw new IllegalArgumentException("use either ContinuationOrchestrator or Orchestrator");
        if (interceptors == null) throw new IllegalArgumentException();
        ClientInterceptorFactory interceptorFactory = new ClientInterceptorFactory(interceptors);
        Map<String, Map<String, Dispatcher>> registry =
                getCalls(callClasses, contOrchestrator, orchestrator, interceptorFactory);
        // The top-level map is unmodifiable. The inner per-service maps are never handed out, so
        // the registry does not change after construction.
        this.registry = Collections.unmodifiableMap(registry);
    }

    /**
     * @param orchestrator the Orchestrator that the Dispatchers will use.
     * @param callClasses the Call implementation classes that represent operations.
     */
    public DispatcherFactory(Orchestrator orchestrator, Iterable<Class<? extends Call>> callClasses)
    {
        this(null, orchestrator, callClasses, Collections.<InvocationInterceptor>emptyList());
    }

    /**
     * @param orchestrator the Orchestrator that the Dispatchers will use.
     * @param interceptors the interceptors.
     */
    public DispatcherFactory(Orchestrator orchestrator, List<InvocationInterceptor> interceptors)
    {
        this(null, orchestrator, MetaInfClassLocator.SERVICES.get(Call.class), interceptors);
    }

    /**
     * @param orchestrator the Orchestrator that the Dispatchers will use.
     */
    public DispatcherFactory(Orchestrator orchestrator)
    {
        this(orchestrator, MetaInfClassLocator.SERVICES.get(Call.class));
    }

    /**
     * @param callClasses which classes to search for calls from.
     * @param contOrchestrator the ContinuationOrchestrator.
     * @param orchestrator the Orchestrator.
     * @param interceptorFactory interceptor factory.
     * @return the Registered Call Classes.
     */
    private static Map<String, Map<String, Dispatcher>> getCalls(Iterable<Class<? extends Call>> callClasses,
            ContinuationOrchestrator contOrchestrator,
            Orchestrator orchestrator, ClientInterceptorFactory interceptorFactory)
    {
        Map<String, Map<String, Dispatcher>> registry = new HashMap<>();
        // The guard avoids building the message when debug is off.
        if (log.isDebugEnabled()) log.debug("Searching for Call implementations");
        final long start = System.currentTimeMillis();
        for (Class<?> clazz : callClasses)
        {
            // Abstract classes and interfaces are skipped even if they carry @Service.
            if (Modifier.isAbstract(clazz.getModifiers()) || clazz.isInterface()) continue;
            try
            {
                Service service = AnnotationUtil.getAnnotation(Service.class, clazz);
                // Classes without @Service register nothing.
                if (service == null) continue;
                // getMethods includes inherited public methods, so @Operation methods declared on
                // a superclass are registered under this class's service.
                for (Method method : clazz.getMethods())
                {
                    Operation operation = AnnotationUtil.getAnnotation(Operation.class, method);
                    if (operation == null) continue;
                    Map<String, Dispatcher> m = registry.get(service.value());
                    if (m == null) {
                        m = new HashMap<>();
                        registry.put(service.value(), m);
                    }
                    // A service and operation pair may be registered only once across all classes.
                    // A second registration throws.
                    Dispatcher prev = m.put(operation.value(),
                            new Dispatcher(contOrchestrator, orchestrator, service, operation, interceptorFactory));
                    if (prev != null)
                    {
                        throw new IllegalArgumentException(service.value() + "."
                                + operation.value() + " exists in " + clazz
                                + " and " + prev);
                    }
                }
            }
            catch (Throwable t)
            {
                // Any failure while reading one class, including a duplicate operation, ends the
                // scan of that class only. Entries already added and all other classes are kept.
                t.printStackTrace();
                if (log.isDebugEnabled()) log.debug("Failed to resolve " + clazz);
            }
        }
        if (log.isDebugEnabled()) log.debug("Found all Calls in " + (System.currentTimeMillis() - start) + "ms");

        // Logs each service with its operation names once the scan finishes.
        if (log.isInfoEnabled())
        {
            for (String svc : registry.keySet())
            {
                Map<String, Dispatcher> dispatchers = registry.get(svc);
                log.info(String.format("Service %s registered with %d operations: %s",
                        svc, dispatchers.size(), dispatchers.keySet()));
            }
        }
        return registry;
    }

    /**
     * @param service the name of the service that this Dispatcher will represent.
     * @param operation the name of the operation that this Dispatcher will represent.
     * @return the Dispatcher for the service and operation.
     */
    public Dispatcher newDispatcher(CharSequence service, CharSequence operation)
    {
        Dispatcher dispatcher = null;

        if (service == null) throw new IllegalArgumentException();
        if (operation == null) throw new IllegalArgumentException();

        // Keys are Strings, so any CharSequence matches by its toString content.
        Map<String, Dispatcher> m = registry.get(service.toString());
        if (m != null)
        {
            dispatcher = m.get(operation.toString());
        }
        if (dispatcher == null)
        {
            // An unknown service or operation throws rather than returning null.
            throw new InternalFailure("No dispatcher available for requested service, operation.");
        }
        return dispatcher;
    }
}

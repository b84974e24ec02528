/*
 * Turns client calls for one service operation into jobs on an orchestrator, then turns each job's
 * reply into a return value or a thrown exception. Each public dispatch method runs through an
 * Invoker built by newInvoker, so interceptors from the ClientInterceptorFactory can wrap the
 * call; that invoker then calls the matching do* method on this same instance. The synchronous
 * path builds a Job with newJob, enqueues it on the plain or the continuation orchestrator, waits
 * for it, and decodes the Reply in doGet, optionally under a RetryingCallable. The asynchronous
 * path does the same for each attempt through CompletableFutures and AsyncRetry, and a shared
 * daemon timer schedules the retries. Per-service ClientStatistics are shared across instances
 * through a weak-valued cache and emitted periodically.
 */
package com.amazon.coral.client;

import com.amazon.coral.annotation.BsfError;
import com.amazon.coral.annotation.BsfErrorType;
import com.amazon.coral.annotation.Operation;
import com.amazon.coral.annotation.Service;
import com.amazon.coral.core.instrumentation.ClientInstrument;
import com.amazon.coral.core.instrumentation.InstrumentPoint;
import com.amazon.coral.core.instrumentation.InstrumentPoints;
import com.amazon.coral.core.instrumentation.InstrumentUtil;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.amazon.coral.metrics.Group;
import com.amazon.coral.metrics.GroupBuilder;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.metrics.helper.ClosureTolerantMetricsContainer;
import com.amazon.coral.metrics.helper.MetricsSynchronizer;
import com.amazon.coral.model.ExceptionTraits;
import com.amazon.coral.model.FaultTraits;
import com.amazon.coral.model.JavaTraits;
import com.amazon.coral.model.JavaTraitsIndex;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.SyntheticTraits;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;
import com.amazon.coral.monitoring.PeriodicMetrics;
import com.amazon.coral.reflect.InvocationException;
import com.amazon.coral.reflect.Invoker;
import com.amazon.coral.reflect.InvokerFactory;
import com.amazon.coral.reflect.Signature;
import com.amazon.coral.reflect.SystemInvokerFactory;
import com.amazon.coral.reflect.invoke.ClientInterceptorFactory;
import com.amazon.coral.retry.CallListener;
import com.amazon.coral.retry.RetryContext;
import com.amazon.coral.retry.RetryStrategy;
import com.amazon.coral.retry.RetryingCallable;
import com.amazon.coral.service.Call;
import com.amazon.coral.service.CallConfiguration;
import com.amazon.coral.service.ChainComponent;
import com.amazon.coral.service.ChainComponentCollection;
import com.amazon.coral.service.ContinuationOrchestrator;
import com.amazon.coral.service.EventsJobWrapper;
import com.amazon.coral.service.FutureJobContinuation;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Identity;
import com.amazon.coral.service.InternalFailure;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.OrchestrationException;
import com.amazon.coral.service.Orchestrator;
import com.amazon.coral.service.Reply;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.RequestImpl;
import com.amazon.coral.service.ServiceConstant;
import com.amazon.coral.service.WireProtocol;
import com.amazon.coral.test.NullWireProtocol;
import com.amazon.coral.util.CoralThreadFactory;
import com.amazon.coral.value.bean.BeanValue;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.measure.unit.Unit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dispatcher for client calls
 */
@InstrumentPoint({ InstrumentPoints.BEFORE_CALL, InstrumentPoints.AFTER_CALL })
public class Dispatcher {

    /**
     * Logger.
     */
    private static final Logger log = LogManager.getLogger(Dispatcher.class);

    // Set after the first failure of a shadow listener has been logged on the async success path.
    // Later failures see it set and skip the warning.
    private static final AtomicBoolean LOGGED_SHADOW_WARNING = new AtomicBoolean();

    // Shared no-op Metrics. newMetrics returns it when the call's metrics factory yields null or
    // throws, so callers can add counts and close without null checks.
    private static final Metrics NULL_METRICS = NullMetricsFactory.Default.get()
            .newMetrics();

    /**
     * Token associated with synchronous client requests
     */
    private static final Object token = new Object();

    /**
     * Interceptor factory without any interceptors.
     */
    private static final ClientInterceptorFactory DEFAULT_INTERCEPTOR_FACTORY =
            new ClientInterceptorFactory(Collections.emptyList());

    // Shared cached thread pool, used only when there is no continuation orchestrator.
    // getRequestAsyncResponse runs the blocking wait on the orchestrator's Future here, so the
    // caller gets a CompletableFuture without blocking its own thread.
    private static final Executor clientBackgroundPool = Executors
            .newCachedThreadPool(new CoralThreadFactory("client-background-pool",
                    true));

    // Keyed by service name, so every Dispatcher for one service shares one ClientStatistics. The
    // values are weak, so an entry can be dropped once no Dispatcher still holds it in its stats
    // field.
    private static final LoadingCache<String, ClientStatistics> STATS = CacheBuilder.newBuilder()
            .weakValues()
            .build(CacheLoader.from(ClientStatistics::new));

    /**
     * Namespace for client exceptions that are produced from within the JVM and aren't
     * counted towards availability metrics.
     */
    private static final String CLIENT_EXCEPTION_NAMESPACE =
            "com.amazon.coral.client#";

    /**
     * A set of {@link Model#getId()#getId()} for client exceptions that are produced from within the JVM but continue to be counted towards availability metrics.
     */
    private static final Set<String> CLIENT_EXCEPTION_OK =
            new HashSet<>(Arrays.asList("com.amazon.coral.client#ClientUnavailableException"));

    /**
     * Returns true for BadArgs errors, except for client exceptions in
     * {@link #CLIENT_EXCEPTION_NAMESPACE} that are not listed in {@link #CLIENT_EXCEPTION_OK}.
     */
    private static final Predicate<Throwable> availabilityInspector = failure -> {
        // Only exception classes annotated BsfError with type BadArgs can return true; every other
        // failure, including any unannotated exception, returns false.
        Class<?> clazz = failure.getClass();
        if (clazz.isAnnotationPresent(BsfError.class) &&
                BsfErrorType.BadArgs.equals(clazz.getAnnotation(BsfError.class).value())) {
            // With no model for the class, or a model without an id, the BadArgs error is treated
            // as counting toward availability (true).
            Model model = getJavaTraitsIndex().getModel(clazz);
            Model.Id id = (model != null) ? model.getId() : null;
            // Example: a BadArgs exception whose model is in the client-exception namespace
            // returns false, unless its full id is the one listed in CLIENT_EXCEPTION_OK. A
            // BadArgs exception from a service's own namespace returns true.
            return id == null || CLIENT_EXCEPTION_OK.contains(id.getId().toString()) ||
                    !CLIENT_EXCEPTION_NAMESPACE.equals(id.getNamespace().toString());
        }
        return false; // not a client error
    };

    // Both dispatch paths bracket every job with this instrument: beforeCall goes just before the
    // enqueue and afterCall after completion.
    private static final ClientInstrument CLIENT_INSTRUMENT =
            InstrumentUtil.getClientInstrument();

    // Tags metrics with the service and operation name; newMetrics opens each per-call Metrics
    // inside this group.
    private final Group serviceMetricsGroup;

    /**
     * Orchestrator
     */
    private final Orchestrator orchestrator;

    // The constructor rejects having both orchestrators set. Elsewhere, whenever this field is
    // non-null, the continuation path is chosen over orchestrator.
    private final ContinuationOrchestrator contOrchestrator;

    /**
     * Name of the service.
     */
    private final String serviceName;

    /**
     * Name of the operation.
     */
    private final String operationName;

    // Found once in the constructor by scanning chain components; stays NullWireProtocol.FACTORY
    // if no component supplies one. newJob attaches it to every job.
    private final WireProtocol.WireProtocolFactory wireProtocolFactory;

    // Per-service statistics taken from STATS. newJob also puts it on each job and the retry code
    // updates it.
    private final ClientStatistics stats;

    // Each wraps the public do* method of the same name through newInvoker. The public dispatch
    // methods call these, so interceptors run around the real work.
    private final Invoker doDispatchInvoker;
    private final Invoker doDispatchEnvelopeInvoker;
    private final Invoker doDispatchAsyncInvoker;
    private final Invoker doDispatchEnvelopeAsyncInvoker;

    static {
        // Registered once when the class loads. On each periodic metrics cycle, every live
        // per-service statistics object emits its counts. cleanUp then lets the cache evict
        // entries whose weak values have been collected.
        PeriodicMetrics.register(metrics -> {
            STATS.asMap().values().forEach(inst -> inst.emit(metrics));
            STATS.cleanUp();
        });
    }

    /**
     * Holder class for a singleton daemon Timer that fires async retries after
     * their configured delays.
     */
    static class RetryTimerHolder {
        /**
         * The true argument makes the Timer thread a daemon, so pending retries do not keep the
         * JVM alive. The holder class delays creating the thread until an async call with a retry
         * strategy first needs it.
         */
        static final Timer INSTANCE = new Timer("dispatcher-retry-timer", true);
    }

    // Uses a plain orchestrator with no interceptors.
    Dispatcher(Orchestrator orchestrator, Service service, Operation operation) {
        this(null, orchestrator, service, operation, DEFAULT_INTERCEPTOR_FACTORY);
    }

    // Uses a plain orchestrator with the given interceptors.
    Dispatcher(Orchestrator orchestrator, Service service, Operation operation,
            ClientInterceptorFactory interceptorFactory) {
        this(null, orchestrator, service, operation, interceptorFactory);
    }

    Dispatcher(ContinuationOrchestrator contOrchestrator,
            Orchestrator orchestrator,
            Service service,
            Operation operation,
            ClientInterceptorFactory interceptorFactory) {
        // Setting both orchestrators is rejected. Both null is not checked here: the scan below
        // then finds no components and keeps the null wire protocol factory.
        if (orchestrator != null && contOrchestrator != null) {
            throw new IllegalArgumentException("Either ContinuationOrchestrator or Orchestrator should be used, " +
                    "but not both.");
        }
        this.orchestrator = orchestrator;
        this.contOrchestrator = contOrchestrator;
        this.serviceName = service.value();
        this.operationName = operation.value();
        // The four invokers are built once per Dispatcher and reused by every call.
        this.doDispatchInvoker = newInvoker("doDispatch", interceptorFactory);
        this.doDispatchEnvelopeInvoker = newInvoker("doDispatchEnvelope", interceptorFactory);
        this.doDispatchAsyncInvoker = newInvoker("doDispatchAsync", interceptorFactory);
        this.doDispatchEnvelopeAsyncInvoker = newInvoker("doDispatchEnvelopeAsync", interceptorFactory);
        this.serviceMetricsGroup = new GroupBuilder("ServiceMetrics")
                .setAttribute("ServiceName", serviceName)
                .setAttribute("Operation", operationName)
                .newGroup();
        // getUnchecked creates the entry through ClientStatistics::new the first time serviceName
        // is seen. Later Dispatchers for the same service get that same instance.
        this.stats = STATS.getUnchecked(serviceName);

        // extract the wire protocol from the chain and raise error if more
        // than one component requests a wire protocol
        ChainComponent discoveredWireProtocolFactorySource = null;
        // The sentinel NullWireProtocol.FACTORY also means that no provider has supplied a factory
        // yet.
        WireProtocol.WireProtocolFactory discoveredWireProtocolFactory =
                NullWireProtocol.FACTORY;

        // Scans whichever orchestrator is set. If neither is set this is null, the instanceof test
        // fails, and the sentinel factory is kept.
        Object orchestratorToScan = (this.orchestrator != null)
                ? this.orchestrator : this.contOrchestrator;

        if (orchestratorToScan instanceof ChainComponentCollection) {
            ChainComponentCollection chainComponentCollection =
                    (ChainComponentCollection) orchestratorToScan;
            Iterable<ChainComponent> chainComponents =
                    chainComponentCollection
                            .getChainComponents();
            for (ChainComponent chainComponent : chainComponents) {
                // Only components that provide a client wire protocol factory take part. A
                // provider whose factory is null is ignored.
                if (chainComponent instanceof WireProtocol.ClientWireProtocolFactoryProvider) {
                    WireProtocol.ClientWireProtocolFactoryProvider wireProtocolFactoryProvider =
                            (WireProtocol.ClientWireProtocolFactoryProvider) chainComponent;
                    WireProtocol.WireProtocolFactory requestedWireProtocolFactory =
                            wireProtocolFactoryProvider.getWireProtocolFactory();
                    // The first non-null factory wins. Example: A returns null, B returns X and C
                    // returns Y; A is skipped, B's X is chosen, and C causes the conflict
                    // exception. If C returned null it would be ignored and X would stay.
                    if (discoveredWireProtocolFactory == NullWireProtocol.FACTORY) {
                        if (requestedWireProtocolFactory != null) {
                            discoveredWireProtocolFactory =
                                    requestedWireProtocolFactory;
                            discoveredWireProtocolFactorySource = chainComponent;
                        }
                    } else {
                        // only raise error if offending component requests a wire protocol
                        if (requestedWireProtocolFactory != null) {
                            throw new RuntimeException(
                                    "Client wire protocol conflict between contributor "
                                            + discoveredWireProtocolFactorySource
                                            + " ("
                                            + discoveredWireProtocolFactory
                                            + ") and " + wireProtocolFactoryProvider
                                            + " ("
                                            + requestedWireProtocolFactory + ")");
                        }
                    }
                }
            }
        }
        // Final choice: the one provider's factory, or NullWireProtocol.FACTORY.
        this.wireProtocolFactory = discoveredWireProtocolFactory;
    }

    // Synchronous entry point. The interceptor-wrapped invoker ends in doDispatch. Its
    // InvocationException is unwrapped to the real cause, and that cause gets the caller's stack
    // trace through withCurrentContext before being rethrown.
    public Object dispatch(Object target, Object... input) throws Throwable {
        try {
            return doDispatchInvoker.invoke(target, input);
        } catch (InvocationException e) {
            throw withCurrentContext(e.getCause());
        }
    }

    // Reached only through doDispatchInvoker. Sends the request with the WRAP attribute set to
    // false.
    public Object doDispatch(Object target, Object... input) throws Throwable {
        return dispatchRequest(false, target, input);
    }

    // Same as dispatch, except the request carries WRAP set to true.
    public Object dispatchEnvelope(Object target, Object... input)
            throws Throwable {
        try {
            return doDispatchEnvelopeInvoker.invoke(target, input);
        } catch (InvocationException e) {
            throw withCurrentContext(e.getCause());
        }
    }

    // Reached only through doDispatchEnvelopeInvoker.
    public Object doDispatchEnvelope(Object target, Object... input)
            throws Throwable {
        return dispatchRequest(true, target, input);
    }

    // Asynchronous entry point. The invoker returns the CompletableFuture from doDispatchAsync,
    // cast here without a check to the caller's result type.
    public <T> Future<T> dispatchAsync(Object target, Object... input)
            throws Throwable {
        try {
            @SuppressWarnings("unchecked")
            Future<T> result = (Future<T>) doDispatchAsyncInvoker.invoke(target, input);
            return result;
        } catch (InvocationException e) {
            throw withCurrentContext(e.getCause());
        }
    }

    // Reached only through doDispatchAsyncInvoker; WRAP is false.
    public <T> Future<T> doDispatchAsync(Object target, Object... input)
            throws Throwable {
        return dispatchRequestAsync(false, target, input);
    }

    // Same as dispatchAsync, except the request carries WRAP set to true.
    public <T> Future<T> dispatchEnvelopeAsync(Object target, Object... input)
            throws Throwable {
        try {
            @SuppressWarnings("unchecked")
            Future<T> result =
                    (Future<T>) doDispatchEnvelopeAsyncInvoker.invoke(target, input);
            return result;
        } catch (InvocationException e) {
            throw withCurrentContext(e.getCause());
        }
    }

    // Reached only through doDispatchEnvelopeAsyncInvoker.
    public <T> Future<T> doDispatchEnvelopeAsync(Object target, Object... input)
            throws Throwable {
        return dispatchRequestAsync(true, target, input);
    }

    // The target must be a Call; any other object fails with ClassCastException. Every attempt
    // shares one Metrics, which is closed in the finally block whatever the outcome.
    private Object dispatchRequest(boolean wrap, Object target, Object... input)
            throws Throwable {
        Call call = (Call) target;
        // fetch the retry strategy attachment
        RetryAttachment attachment = getRetryAttachment(call);
        // Without a configuration or a RetryAttachment, both strategies stay null and only one
        // attempt is made.
        RetryStrategy<?> retryStrategy = attachment != null ? attachment.getRetryStrategy() : null;
        RetryStrategy<?> shadowStrategy = attachment != null? attachment.getShadowRetryStrategy() : null;
        // One Metrics covers every attempt of this call, so all retries report into it.
        final Metrics sm = newMetrics(call);

        // Records which retry and shadow strategies this call uses in the per-service statistics.
        RetryStats.retryStrategyStats(stats, retryStrategy, shadowStrategy);
        // Counts every synchronous dispatch, with or without retries.
        stats.addCount("CoralClient11:sync", 1, Unit.ONE);
        try {
        // create a callable that makes the call
        Callable<Object> callable = new Callable<Object>() {
            // Lets the first attempt skip the retry metrics. Only attempts two and later add
            // Backoff:Critical and retry statistics.
            private boolean isFirstCall = true;

            // Each attempt builds a new Job. newJob stores the request id back on the Call, so
            // every attempt after the first reuses that id.
            @Override
            public Object call() throws Exception {
                // create the job
                Job job = newJob(call, sm, wrap, input);

                if (log.isDebugEnabled()) {
                    log.debug("Trying request");
                }

                // Example with a retry strategy and three attempts: attempt one only clears the
                // flag, and attempts two and three each add a Backoff:Critical count of 1 and
                // record retry stats.
                if (isFirstCall) {
                    // Do not add the metric on the first call
                    isFirstCall = false;
                } else if (retryStrategy != null) {
                    // Critical Backoff Start
                    sm.addCount("Backoff:Critical", 1, Unit.ONE);
                    RetryStats.retryStats(stats, retryStrategy, shadowStrategy);
                }
                // Blocks until this attempt's reply is decoded. Service exceptions propagate to
                // the retry strategy, or to the caller when there is none.
                return getRequestResponse(job);
            }
        };

        // call the regular dispatcher if the retry strategy is not present
        if (retryStrategy == null) {
            // With no retry strategy, one attempt runs on the calling thread.
            log.debug("The call has no retry strategy.");
            return callable.call();

        } else {
            log.debug("Using the retry strategy set per call.");
            // A RetryContext is built only when at least one strategy listens for call outcomes.
            // Each strategy gets the context only if it is a listener itself, otherwise null.
            if (retryStrategy instanceof CallListener || shadowStrategy instanceof CallListener) {
                // The context records into this call's Metrics, uses availabilityInspector to
                // classify failures, and adds one per-service count for each event it names.
                RetryContext retryContext =
                        new RetryContext(serviceName, new CoralMetricsRecorder(sm),
                                availabilityInspector, name -> stats.addCount(name, 1, Unit.ONE));
                return RetryingCallable.createShadowed(
                        retryStrategy,
                        shadowStrategy,
                        retryStrategy instanceof CallListener ? retryContext : null,
                        shadowStrategy instanceof CallListener ? retryContext : null,
                        callable
                ).call();
            } else {
                // Neither strategy is a listener, so the plain RetryingCallable runs the attempts
                // without a context.
                return new RetryingCallable<>((RetryStrategy<Object>) retryStrategy, callable).call();
            }
            }
        } finally {
            // Adds a zero Backoff:Critical count whenever a retry strategy was present, so the
            // metric is recorded even for calls that never retried.
            if (retryStrategy != null) {
                // Critical Backoff End
                sm.addCount("Backoff:Critical", 0, Unit.ONE);
            }
            // Runs once, after all attempts, whether the call succeeded or threw.
            sm.close();
        }
    }

    /**
     * Returns the RetryAttachment for the given Call.
     */
    private RetryAttachment getRetryAttachment(Call call) {
        // A call with no configuration has no attachments, so it has no retry strategy.
        CallConfiguration configuration = call.getConfiguration();
        if (configuration == null) {
            return null;
        }
        final RetryAttachment attachment = configuration
                .getAttachment(RetryAttachment.class);
        if (attachment == null) {
            log.debug("The call has no retry strategy attachment");
            return null;
        }
        return attachment;
    }

    /**
     * gets the object returned by the service for a particular request.
     *
     * @param job the job to enqueue
     * @return {@link Object}
     * @throws Exception if the underlying job threw an exception.
     */
    private Object getRequestResponse(Job job) throws Exception {
        // beforeCall runs before the enqueue, and afterCall sits in finally, so the pair stays
        // matched even when enqueueing, waiting or decoding throws.
        try {
            CLIENT_INSTRUMENT.beforeCall(job);
            // Uses the continuation orchestrator if it is set, otherwise the plain one; either way
            // the result is a blocking Future.
            Future future = enqueueJob(job);

            // The Future's value is not used; the reply is read from the job itself once it is
            // complete.
            future.get();

            // doGet is inside the try, so its ExecutionException for failure replies is unwrapped
            // by the catch below along with any from the future.
            return doGet(job.getReply());
        } catch (ExecutionException e) {
            // The caller sees the underlying exception itself. A cause that is not an Exception,
            // such as an Error, is wrapped in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw new RuntimeException(cause);
        } finally {
            CLIENT_INSTRUMENT.afterCall(job);
        }
    }

    /**
     * When a continuation orchestrator is used, adds the calling thread's
     * stack trace to the exception as a suppressed exception, to aid during
     * debugging and tracing.
     */
    private <T extends Throwable> T withCurrentContext(T e) {
        // Only the continuation path adds the caller's trace; with a plain orchestrator the
        // exception is returned unchanged.
        if (contOrchestrator != null) {
            RuntimeException runtimeException =
                    new RuntimeException("Stack trace from calling thread:");
            // Example: with zero or one suppressed exceptions the trace is added. Once two are
            // present it is skipped and only logged at debug level. So one exception instance
            // thrown repeatedly gains at most two traces from here.
            if (e.getSuppressed().length <= 1) {
                // Only attach when at most one suppressed exception is present.
                e.addSuppressed(runtimeException);
            } else {
                log.debug("Not appending runtime exception. Is original "
                        + "declared statically? Original exception: {}, "
                        + "Runtime exception: {}", e, runtimeException);
            }
        }
        // The same instance is returned, so callers can throw it directly.
        return e;
    }

    private <T> CompletableFuture<T> dispatchRequestAsync(boolean wrap,
            Object target, Object... input) throws Throwable {
        Call call = (Call) target;
        // Without a continuation orchestrator this logs an error on every call and carries on. The
        // request still goes through getRequestAsyncResponse, which waits on the orchestrator's
        // Future on the background pool.
        if (contOrchestrator == null) {
            log.error(String.format("A Coral Client that doesn't support "
                    + "asynchronous calls was invoked using one of the async "
                    + "invocation methods (callAsync/apply). The call will be "
                    + "executed synchronously."
                    + "The client used for service %s either does not support "
                    + "asynchronous calls (because the client configuration "
                    + "doesn't specify asyncio:true) or because some other "
                    + "application-level configuration has disabled the "
                    + "asynchronous behavior. See more: http://docs.example/Coral/Manual/"
                    + "CoralClientConfig#HTTP_Client. "
                    + "In a future version of the Coral client, this will "
                    + "throw an exception.", serviceName));
        }

        // fetch the retry strategy attachment
        RetryAttachment attachment = getRetryAttachment(call);
        // Unchecked casts: AsyncRetry and RetryingCallable need Object-typed strategies.
        RetryStrategy<Object> retryStrategy = attachment != null ? (RetryStrategy<Object>) attachment.getRetryStrategy() : null;
        RetryStrategy<Object> shadowRetryStrategy = attachment != null ? (RetryStrategy<Object>) attachment.getShadowRetryStrategy() : null;

        // Same strategy bookkeeping as the sync path, but counted under the async key.
        RetryStats.retryStrategyStats(stats, retryStrategy, shadowRetryStrategy);
        stats.addCount("CoralClient11:async", 1, Unit.ONE);

        // Without a retry strategy, send the request once.
        if (retryStrategy == null) {
            // With no retry strategy, one attempt's future is returned directly, and no chain-wide
            // Metrics is created.
            return getRequestAsyncResponse(wrap, call, input);
        }

        // Asynchronous invocations hit the retry strategy then retry:
        // each individual attempt is then invoked asynchronously, after the
        // retry strategy delay (if any).

        // This supplier builds and sends the request for one attempt.
        Supplier<CompletableFuture<T>> supplier = () -> {
            // Supplier cannot throw checked exceptions, so failures while building or enqueueing
            // an attempt are rethrown as RuntimeException for AsyncRetry to handle.
            try {
                return getRequestAsyncResponse(wrap, call, input);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        };

        // Metrics covering the whole chain of retries; synchronized because
        // the retry timer thread and the thread sending a request may differ.
        Metrics sm = MetricsSynchronizer.synchronize(newMetrics(call));

        // Initialize the critical backoff count
        sm.addCount("Backoff:Critical", 0, Unit.ONE);
        // Listener wiring is used only when at least one strategy is a CallListener; otherwise the
        // plain branch below passes neither a shadow strategy nor a context.
        if (retryStrategy instanceof CallListener || shadowRetryStrategy instanceof CallListener) {
            // Each listener is pulled out once so the success stage can notify it; a strategy that
            // does not listen gives null and is skipped.
            final CallListener callListener =
                    (retryStrategy instanceof CallListener) ?
                            (CallListener) retryStrategy : null;
            final CallListener shadowListener =
                    (shadowRetryStrategy instanceof CallListener) ?
                            (CallListener) shadowRetryStrategy : null;

            // Same context setup as the sync path, but it records into the synchronized chain
            // Metrics.
            RetryContext retryContext =
                    new RetryContext(serviceName, new CoralMetricsRecorder(sm),
                            availabilityInspector, name -> stats.addCount(name, 1, Unit.ONE));

            // Notify the listeners on the retry strategies of success.
            return AsyncRetry.runWithRetries(supplier, RetryTimerHolder.INSTANCE, retryStrategy,
                    shadowRetryStrategy, retryContext, stats, sm)
                    .thenApply(result -> {
                        // The primary listener is told of success only after the retried chain
                        // produced a result. If onSuccess throws, the returned future completes
                        // exceptionally.
                        if (callListener != null) {
                            callListener.onSuccess(retryContext);
                        }
                        try {
                            // A failing shadow listener is caught here so it cannot change the
                            // main result.
                            if (shadowListener != null) {
                                shadowListener.onSuccess(retryContext);
                            }
                        } catch (Throwable throwable) {
                            // Trap exceptions from shadow call listeners to avoid disrupting main call.
                            if (!LOGGED_SHADOW_WARNING.get()) {
                                // Logged only while LOGGED_SHADOW_WARNING is still false.
                                log.warn("Unexpected issue recording async shadow retry success, please report this to " +
                                        "the Coral team at https://docs.example/Coral/Support/", throwable);
                                LOGGED_SHADOW_WARNING.set(true);
                            }
                        }
                        // The result passes through unchanged after the listeners have been
                        // notified.
                        return result;
                    })
                    .whenComplete((r, t) -> sm.close());
        } else {
            // Non-listener strategy: no shadow strategy and no context. whenComplete closes the
            // chain Metrics on both success and failure.
            return AsyncRetry.runWithRetries(supplier, RetryTimerHolder.INSTANCE, retryStrategy, null, null,
                    stats, sm)
                    .whenComplete((r, t) -> sm.close());
        }
    }

    // Sends one attempt. It has its own Metrics, separate from the chain Metrics of a retried
    // call. This Metrics is closed in the completion callback, or right away if enqueueing fails.
    private <T> CompletableFuture<T> getRequestAsyncResponse(boolean wrap, Call call,
            Object... input) throws OrchestrationException, InterruptedException {
        Metrics serviceMetrics = newMetrics(call);
        try {
            // A new Job per attempt; newJob reuses the request id already stored on the Call.
            final Job job = newJob(call, serviceMetrics, wrap, input);
            final CompletableFuture<Void> completableFuture;
            // Plain orchestrator: its blocking Future is bridged by waiting for it on
            // clientBackgroundPool.
            if (contOrchestrator == null) {
                CLIENT_INSTRUMENT.beforeCall(job);
                // beforeCall must come before the enqueue in both branches, so it is never paired
                // with an afterCall from a job that started earlier.
                Future<Job> future = orchestrator.enqueue(job);
                completableFuture =
                        CompletableFuture.supplyAsync(asVoidSupplier(future),
                                clientBackgroundPool);
            } else {
                // Continuation path: this future is completed by the continuation, so no thread
                // blocks waiting for the job.
                completableFuture = new CompletableFuture<>();
                CLIENT_INSTRUMENT.beforeCall(job);
                contOrchestrator.enqueue(job, FutureJobContinuation
                        .asFutureJobContinuation(completableFuture));
            }
            // A separate result future, so the caller gets the decoded reply of type T rather than
            // the Void job completion.
            CompletableFuture<T> result = new CompletableFuture<>();
            // Runs on whichever thread completes the job future: a background-pool thread or the
            // orchestrator's continuation.
            completableFuture.whenComplete((r, throwable) -> {
                T reply = null;
                if (throwable == null) {
                    try {
                        // doGet throws ExecutionException for failure replies; it is caught so it
                        // can be unwrapped below like a transport failure.
                        reply = doGet(job.getReply());
                    } catch (Throwable t) {
                        throwable = t;
                    }
                }
                // afterCall and closing the metrics happen before result is completed, so any
                // stage chained on the returned future runs after the attempt's metrics are
                // closed.
                CLIENT_INSTRUMENT.afterCall(job);
                serviceMetrics.close();
                // Removes one level of ExecutionException, such as the one doGet throws, so the
                // future fails with the service exception itself.
                if (throwable instanceof ExecutionException) {
                    throwable = throwable.getCause();
                }
                if (throwable == null) {
                    result.complete(reply);
                } else {
                    result.completeExceptionally(throwable);
                }
            });
            return result;
        } catch (OrchestrationException | InterruptedException e) {
            serviceMetrics.close();
            throw e;
        }
    }

    // Turns a blocking Future into a Supplier for supplyAsync. Supplier cannot throw checked
    // exceptions, so both checked failures are wrapped in RuntimeException.
    private static Supplier<Void> asVoidSupplier(Future<Job> future) {
        return () -> {
            try {
                future.get();
                return null;
            } catch (ExecutionException ex) {
                throw new RuntimeException(ex);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that the caught InterruptedException cleared, so the
                // pool thread still sees the interrupt.
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        };
    }

    // On the continuation path, one FutureJobContinuation both receives the job's completion and
    // serves as the Future the caller waits on.
    private Future enqueueJob(final Job job) throws InterruptedException {
        if (contOrchestrator != null) {
            FutureJobContinuation future = new FutureJobContinuation();
            contOrchestrator.enqueue(job, future);
            return future;
        } else {
            // The plain orchestrator returns its own Future.
            return orchestrator.enqueue(job);
        }
    }

    // Builds a fresh Request and Job for one attempt. The sync and async paths both call it for
    // each try, so nothing built here is reused across attempts.
    Job newJob(Call call, Metrics sm, boolean wrap, Object... input) {
        final Identity id = call.getIdentity();
        final CharSequence requestId = call.getRequestId();
        final Request request;

        // The first attempt has no id, so RequestImpl creates one; a later attempt passes the id
        // already on the Call.
        if (requestId == null) {
            request = new RequestImpl(sm);
        } else {
            request = new RequestImpl(sm, requestId);
        }
        // Writes the id back, so retries and the caller see the same request id.
        call.setRequestId(request.getId());

        // Caller identity and configuration travel on the request so components further down the
        // chain can read them.
        request.setAttribute(CallConstant.CALLER_IDENTITY, id);
        request.setAttribute(CallConstant.CONFIGURATION,
                call.getConfiguration());
        request.setAttribute(ServiceConstant.SERVICE_NAME, serviceName);
        request.setAttribute(ServiceConstant.SERVICE_OPERATION_NAME,
                operationName);

        // The test-call attribute is set only for test calls; otherwise it is left absent rather
        // than set to false.
        if (call.isTestCall()) {
            request.setAttribute(ServiceConstant.X_AMZN_TEST_CALL, true);
        }

        // A custom endpoint and a custom proxy are each passed on as their string form, and only
        // when present.
        if (call.getCustomEndpoint() != null) {
            if (log.isTraceEnabled()) {
                log.trace("Setting custom endpoint to: "
                        + call.getCustomEndpoint());
            }

            request.setAttribute(HttpConstant.HTTP_URI_CUSTOM,
                    call.getCustomEndpoint().toString());
        }

        if (call.getCustomProxy() != null) {
            if (log.isTraceEnabled()) {
                log.trace("Setting custom proxy to: " + call.getCustomProxy());
            }

            request.setAttribute(HttpConstant.HTTP_PROXY_CUSTOM, call
                    .getCustomProxy()
                    .toString());
        }

        // Only the first input element becomes the request value. Null input, empty input, or a
        // null first element sends no value.
        if (input != null && input.length > 0 && input[0] != null) {
            request.setValue(new BeanValue(input[0]));
        }

        // The only difference between the plain and the envelope dispatch variants.
        request.setAttribute(CallConstant.WRAP, wrap);
        request.setAttribute(ServiceConstant.UPSTREAM_CONTEXT,
                call.getUpstreamContext());

        final Job job = new EventsJobWrapper(new JobImpl(request));
        // The same static token is put on every client job to mark it as a client request.
        job.setAttribute(ServiceConstant.CLIENT_REQUEST, token);

        // Uses the thread context from the call's ThreadContextAttachment when there is one,
        // otherwise the current thread's context from safeGetThreadContext.
        Map<String, String> threadContext = Optional.ofNullable(call.getConfiguration())
            .flatMap(c -> Optional.ofNullable(c.getAttachment(ThreadContextAttachment.class)))
            .flatMap(a -> Optional.of(a.getThreadContext()))
            .orElse(ThreadContextAttachment.safeGetThreadContext());
        job.setAttribute(ServiceConstant.LOG4J_THREAD_CONTEXT, threadContext);

        // Gives the job the wire protocol factory chosen in the constructor, plus the shared
        // per-service statistics.
        job.setAttribute(WireProtocol.WIRE_PROTOCOL_FACTORY, wireProtocolFactory);
        job.setAttribute(ClientStatistics.CLIENT_STATISTICS, stats);

        return job;
    }

    // Decodes a reply into a value or an ExecutionException. Fault, Error and Failure each end as
    // 0 or 1, and the finally block records all three on every reply, so a success records three
    // zeros.
    private static <T> T doGet(final Reply r) throws ExecutionException {
        Object result = null;

        int userFacingError = 0;
        int userFacingFault = 0;
        int userFacingFailure = 0;
        try {
            // A SERVICE_FAILURE attribute takes precedence over the reply value.
            result = r.getAttribute(ServiceConstant.SERVICE_FAILURE);
            if (result == null) {
                // No failure and no value: returns null, and the finally block still records three
                // zeros.
                if (r.getValue() == null) {
                    return null;
                }
                final BeanValue v = (BeanValue) r.getValue();
                if (v != null) {
                    result = v.getObject();
                }
            }

            // Any Throwable result, whether from the failure attribute or the value, is classified
            // below; anything else is returned.
            if (result instanceof Throwable) {
                final Throwable exception = (Throwable) result;
                OperationModel operationModel =
                        r.getAttribute(ServiceConstant.SERVICE_OPERATION_MODEL);

                // An InternalFailure counts as Failure=1 and is thrown wrapped as it is.
                if (exception instanceof InternalFailure) {
                    userFacingFailure = 1;
                    throw new ExecutionException(exception);
                } else if (exception instanceof ServiceFailure) {
                    userFacingFault = 1;
                    throw new ExecutionException(exception);
                } else {

                    // Looks up the model for the exception's runtime class, which decides how it
                    // is classified below.
                    Model model = getJavaTraitsIndex().getModel(result.getClass());
                    if (model != null) {
                        // Synthetic exceptions are thrown as they are. Their Error and Fault
                        // counts come from the model's traits; example: ExceptionTraits without
                        // FaultTraits gives Error=1 and Fault=0.
                        if (model
                                .getTraits(SyntheticTraits.class) != null) {
                            // This is a synthetic exception.  These are
                            // system errors that the user of the client did
                            // not request
                            userFacingError =
                                    model.getTraits(ExceptionTraits.class) !=
                                            null ? 1 : 0;
                            userFacingFault = model.getTraits(FaultTraits.class) != null ? 1 : 0;
                            throw new ExecutionException(exception);
                        } else if (operationModel != null) {
                            // If the exception matches any error the operation declares, it is
                            // thrown as it is, with counts taken from the exception's own model
                            // rather than from the declared one.
                            for (Model.Id errorId : operationModel.getErrors()) {
                                Model m = getJavaTraitsIndex().getModel(errorId);

                                if (isAssignableException(m, exception)) {
                                    userFacingError =
                                            model.getTraits(ExceptionTraits.class) !=
                                                    null ? 1 : 0;
                                    userFacingFault =
                                            model.getTraits(FaultTraits.class) != null
                                                    ? 1 : 0;
                                    throw new ExecutionException(exception);
                                }
                            }
                        }
                    }
                    // Anything else, such as an exception with no model or one the operation does
                    // not declare, is wrapped in InternalFailure and counts Failure=1.
                    userFacingFailure = 1;
                    throw new ExecutionException(new InternalFailure(exception));
                }
            } else {
                // Unchecked cast: a wrong type surfaces as ClassCastException where the caller
                // assigns the result.
                return (T) result;
            }
        } finally {
            // Runs on every path, success or throw, so each decoded reply reports all three
            // counts.
            r.getMetrics().addCount("Fault", userFacingFault, Unit.ONE);
            r.getMetrics().addCount("Error", userFacingError, Unit.ONE);
            r.getMetrics().addCount("Failure", userFacingFailure, Unit.ONE);
        }
    }

    // Resolves the declared error's Java class by name through Class.forName and tests it against
    // the exception's class. Any failure, including missing JavaTraits or a class that cannot be
    // found, gives false.
    private static boolean isAssignableException(Model declared, Throwable exception) {
        JavaTraits javaTraits =
                declared.getTraits(JavaTraits.class);
        String className = javaTraits.getClassName();
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            if (!clazz.isAssignableFrom(exception.getClass())) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    // Holder class: the model index is built on the first getJavaTraitsIndex call, from
    // availabilityInspector or doGet, not when Dispatcher loads.
    private static class LazyInstantiation {
        /*
         * Derive a model
         */
        static final ModelIndex index =
                new DetectedModelIndexFactory().newModelIndex();

        /**
         * Wraps the detected model index in its cached JavaTraitsIndex; every lookup in this class
         * goes through it.
         */
        static final JavaTraitsIndex javaIndex = JavaTraitsIndex.getCachedIndex(
                index);
    }

    /*
     * Get the cached JavaTraitsIndex instance
     */
    private static JavaTraitsIndex getJavaTraitsIndex() {
        // Triggers LazyInstantiation's initialization on first use.
        return LazyInstantiation.javaIndex;
    }

    // The delegate targets Dispatcher.methodName(Object, Object[]). The adapter binds it to this
    // instance and passes the caller's parameters as one array argument, matching the varargs do*
    // methods.
    private Invoker newInvoker(String methodName,
            ClientInterceptorFactory interceptorFactory) {

        // The delegate is created for each invoker, but the factory behind it is shared.
        final Invoker delegate = DeferredInitialization.INVOKER_FACTORY
                .newInvoker(Dispatcher.class, methodName,
                        Object.class, Object[].class);

        // Signature and annotations are forwarded from the delegate, so interceptors see the do*
        // method's metadata.
        Invoker adapter = new Invoker() {
            @Override
            public Object invoke(Object target, Object... parameters)
                    throws InvocationException {
                // Call delegate on this dispatcher with (target, parameters)
                return delegate.invoke(Dispatcher.this, new Object[] { target,
                        parameters });
            }

            @Override
            public Signature<?> getSignature() {
                return delegate.getSignature();
            }

            @Override
            public Iterable<Annotation> getAnnotations() {
                return delegate.getAnnotations();
            }

            @Override
            public <T extends Annotation> T getAnnotation(Class<T> clazz) {
                return delegate.getAnnotation(clazz);
            }
        };

        // The interceptors wrap the adapter; with DEFAULT_INTERCEPTOR_FACTORY the list is empty.
        return interceptorFactory.wrap(adapter);
    }

    /**
     * Defers initialization of the invoker factory until newInvoker is first
     * called.
     */
    private static class DeferredInitialization {
        /**
         * Holder class: the factory is created the first time newInvoker runs.
         */
        private static final InvokerFactory INVOKER_FACTORY = SystemInvokerFactory
                .newInstance();
    }

    // Never throws and never returns null, so metric problems cannot fail a call.
    private Metrics newMetrics(final Call call) {
        try {
            // Opens a child Metrics in serviceMetricsGroup from the call's own metrics factory.
            Metrics metrics = call.getMetrics().newMetrics(serviceMetricsGroup);
            if (metrics == null) {
                return NULL_METRICS;
            }
            return new ClosureTolerantMetricsContainer(metrics);
        } catch (Exception e) {
            // Any exception while creating the metrics falls back to the shared no-op Metrics.
            return NULL_METRICS;
        }
    }

}

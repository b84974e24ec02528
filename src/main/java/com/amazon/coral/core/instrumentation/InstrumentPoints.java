/*
 * Lists the hook points of the service and client instruments, each with its side and the class
 * names that must carry it. InstrumentPointsRuntimeVerifier loads each listed class without
 * initialising it, and reports the point missing when a loaded class lacks an InstrumentPoint
 * annotation naming it; a class that is not found is skipped. The fanouts pass these constants to
 * InstrumentPointTracker, which records them on each Job and uses them to gate dependent points.
 */
package com.amazon.coral.core.instrumentation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A set of enum values that define the InstrumentPoint.
 */
public enum InstrumentPoints {
    /**
     * Runs only after BEFORE_REQUEST_EXECUTION has been recorded for the same job.
     */
    BEFORE_ACTIVITY(InstrumentPointType.SERVICE,
            "com.amazon.coral.service.ActivityHandler"),

    AFTER_ACTIVITY(InstrumentPointType.SERVICE,
            "com.amazon.coral.service.ActivityHandler"),

    ACTIVITY_COMPLETED(InstrumentPointType.SERVICE,
            "com.amazon.coral.service.ActivityHandler"),

    /**
     * Has no dependency, so it starts the tracker for a client call, and both AFTER_CALL and
     * BEFORE_HTTP_REQUEST_CREATED run only after it.
     */
    BEFORE_CALL(InstrumentPointType.CLIENT,
            "com.amazon.coral.client.Dispatcher"),

    AFTER_CALL(InstrumentPointType.CLIENT,
            "com.amazon.coral.client.Dispatcher"),

    /**
     * Each of these classes that loads must list this point; any that is not found is skipped.
     */
    BEFORE_HTTP_REQUEST_CREATED(InstrumentPointType.CLIENT,
            Arrays.asList(
                    "com.amazon.coral.client.netty4.Netty4HttpHandler",
                    "com.amazon.coral.client.ApacheHttpHandler",
                    "com.amazon.coral.client.AsyncHttpHandler",
                    "com.amazon.coral.client.AwsCrtHandler")),

    /**
     * Executed before a request is executed.
     */
    BEFORE_REQUEST_EXECUTION(InstrumentPointType.SERVICE,
            "com.amazon.coral.service.ServiceInstrumentationHandler"),

    /**
     * Executed after a request has executed.
     *
     * After request execution should always be dependent on before request execution.
     */
    AFTER_REQUEST_EXECUTION(InstrumentPointType.SERVICE,
            "com.amazon.coral.service.ServiceInstrumentationHandler"),

    /**
     * Depends on BEFORE_REQUEST_EXECUTION, and REQUEST_RESUMED in turn depends on this point.
     */
    REQUEST_SUSPENDED(InstrumentPointType.SERVICE,
            Arrays.asList("com.amazon.coral.service.ExecutorServiceContinuationOrchestrator",
            "com.amazon.coral.service.DelayedContinuation")),

    REQUEST_RESUMED(InstrumentPointType.SERVICE,
            Arrays.asList("com.amazon.coral.service.ExecutorServiceContinuationOrchestrator",
            "com.amazon.coral.service.DefaultContinuationOrchestrator"));

    private final List<String> interceptionClasses;

    private final InstrumentPointType type;

    InstrumentPoints(final InstrumentPointType type, final String interceptionClass) {
        this(type, Collections.singletonList(interceptionClass));
    }

    InstrumentPoints(final InstrumentPointType type, final List<String> interceptionClasses) {
        this.interceptionClasses = Objects.requireNonNull(interceptionClasses);
        this.type = type;
    }

    public InstrumentPointType getType() {
        return type;
    }

    List<String> getInterceptionClasses() {
        return interceptionClasses;
    }

    public enum InstrumentPointType {
        SERVICE, CLIENT
    }
}

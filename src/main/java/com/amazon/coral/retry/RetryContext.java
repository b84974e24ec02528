package com.amazon.coral.retry;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * What a {@link CallListener} strategy learns about the call it retries.
 */
public class RetryContext {
    private final String serviceName;
    private final MetricsRecorder metricsRecorder;
    private final Predicate<Throwable> availabilityInspector;
    private final Consumer<String> counter;

    /**
     * @param serviceName the called service
     * @param metricsRecorder where the call's metrics go
     * @param availabilityInspector true for a failure that leaves the service's availability
     *     intact, such as the caller's bad arguments
     * @param counter counts an event of the given name for the client
     */
    public RetryContext(String serviceName, MetricsRecorder metricsRecorder,
            Predicate<Throwable> availabilityInspector, Consumer<String> counter) {
        this.serviceName = serviceName;
        this.metricsRecorder = metricsRecorder;
        this.availabilityInspector = availabilityInspector;
        this.counter = counter;
    }

    public MetricsRecorder getMetricsRecorder() {
        return metricsRecorder;
    }

    /**
     * @return true if the failure leaves the service's availability intact
     */
    public boolean countsAsAvailable(Throwable failure) {
        return availabilityInspector.test(failure);
    }

    public void count(String name) {
        counter.accept(name);
    }

    @Override
    public String toString() {
        return "RetryContext(" + serviceName + ")";
    }
}

package com.amazon.coral.service;

import com.amazon.coral.client.CallVisitor;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.util.CoralContextMetrics;

/**
 * CoralContextMetricsVisitor transmits context metrics to the call.
 * If the call already has a metrics instance, it keeps using it.
 */
public final class CoralContextMetricsVisitor implements CallVisitor {

    /**
     * Holds no per-call state. The constructor is private, so this is the only instance.
     */
    public static final CoralContextMetricsVisitor INSTANCE = new CoralContextMetricsVisitor();
    private static final CoralContextMetrics CONTEXT_METRICS = CoralContextMetrics.getAccess();

    private CoralContextMetricsVisitor(){}

    @Override
    public void apply(Call input) {

        // Metrics already on the call are never replaced. If the context has no metrics either,
        // the call is left unchanged.
        if (input.noMetricsSet()) {
            Metrics contextMetrics = CONTEXT_METRICS.getMetrics();
            if (contextMetrics != null) {
                input.setMetrics(contextMetrics);
            }
        }
    }
}

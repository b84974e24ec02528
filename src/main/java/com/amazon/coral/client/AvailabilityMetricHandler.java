/*
 * After each job, emits an availability level of 100 or 0 percent. When the job carries
 * ClientStatistics, it also counts requests, HTTP status classes, a success ratio and three kinds
 * of transport failure. All work happens in after, once the failure and reply are known.
 */
package com.amazon.coral.client;

import com.amazon.coral.annotation.BsfError;
import com.amazon.coral.annotation.BsfErrorType;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.service.Handler;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;

import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Handler to collect information required by the client availability service
 * metric and emit the metric.
 */
public class AvailabilityMetricHandler implements Handler {

    private static final Logger log =
        LogManager.getLogger(AvailabilityMetricHandler.class);

    private static final String AVAILABILITY_METRIC = "Availability:Critical";

    @Override
    public void before(final Job job) {
    }

    @Override
    public void after(final Job job) {
        final Throwable failure = job.getFailure();
        // Example: no failure gives 100; a failure annotated as BadArgs also gives 100; any other
        // failure gives 0.
        final int availabilityPercent = isAvailable(failure) ? 100 : 0;

        Metrics metrics = job.getMetrics();
        // A metrics error is logged and dropped so recording availability never fails the job.
        try {
            metrics.addLevel(AVAILABILITY_METRIC, availabilityPercent, NonSI.PERCENT);
        } catch (Exception e) {
            // Failing to record the metric must not fail the call.
            log.warn("Error trying to write the availability metric.  Ignoring and continuing.", e);
        }

        ClientStatistics stats = job.getAttribute(ClientStatistics.CLIENT_STATISTICS);
        if (stats != null) {
            stats.addCount("req", 1, Unit.ONE);
            Integer sc = job.getReply().getAttribute(HttpConstant.HTTP_STATUS_CODE);
            if (sc != null) {
                // Integer division keeps only the status class: 503 / 100 = 5 counts as "sc5".
                int code = sc / 100;
                stats.addCount("sc" + code, 1, Unit.ONE);
            }

            if (null != failure) {
                // Adding 0 on failure and 1 on success makes the "ok" average the fraction of
                // successful requests.
                stats.addAverage("ok", 0, Unit.ONE);
                // Only the first matching type is counted. Failures of other types affect only the
                // "ok" average.
                if (failure instanceof HttpTimeoutException) {
                    stats.addCount("Timeout", 1, Unit.ONE);
                } else if (failure instanceof HttpConnectionTimeoutException) {
                    stats.addCount("ConnTimeout", 1, Unit.ONE);
                } else if (failure instanceof HttpFailureException) {
                    stats.addCount("HttpFailure", 1, Unit.ONE);
                }
            } else {
                stats.addAverage("ok", 1, Unit.ONE);
            }
        }
    }

    /**
     * A failure counts as available only when its class carries a BsfError annotation of type
     * BadArgs. Being protected, a subclass can change this rule.
     */
    protected boolean isAvailable(final Throwable failure) {
        if (null == failure) {
            return true;
        } else {
            return failure.getClass().isAnnotationPresent(BsfError.class)
                && BsfErrorType.BadArgs.equals(failure.getClass().getAnnotation(BsfError.class).value());
        }
    }
}

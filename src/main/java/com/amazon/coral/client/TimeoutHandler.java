package com.amazon.coral.client;

import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.CallConfiguration;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.OperationMap;
import com.amazon.coral.service.ServiceConstant;
import com.amazon.coral.service.TTL;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gets timeout values based on the call configuration or the request's service
 * and operation and adds a TTL job attribute based on those values.
 *
 * This relies on the ServiceConstant.SERVICE_NAME and
 * ServiceConstant.SERVICE_OPERATION_NAME metadata being present in the
 * job's request attributes to accurately determine the configured timeout.
 */
public class TimeoutHandler extends AbstractHandler {
    private static final Logger log = LogManager.getLogger(TimeoutHandler.class);

    /**
     * Held as a double so fractional seconds keep millisecond precision, for example 2.5 s
     * remaining becomes 2500 ms.
     */
    private static final double MILLIS_PER_SECOND = (double) TimeUnit.SECONDS.toMillis(1);

    /** Stores the value of <code>OperationTimeouts</code> */
    private final OperationMap<Long> configuredTimeouts;

    /**
     *
     * @param timeouts Map of operations timeouts. If null, no configured timeouts are used.
     */
    public TimeoutHandler(Map<String, Long> timeouts) {
        this(new DetectedModelIndexFactory().newModelIndex(), timeouts);
    }

    /**
     * @deprecated Use <code>TimeoutHandler(Map&lt;String, Long&gt; timeouts)</code>
     * @param modelIndex Model index
     * @param timeouts Map of operations timeouts. If null, no configured timeouts are used.
     */
    @Deprecated
    public TimeoutHandler(ModelIndex modelIndex, Map<String, Long> timeouts) {
        // A null model index is rejected even when timeouts is null.
        if (null == modelIndex) {
            throw new IllegalArgumentException();
        }
        // With null timeouts, only call-level timeouts and deadlines can set a TTL.
        configuredTimeouts = (timeouts == null) ? null : new OperationMap<Long>(modelIndex, timeouts);
    }


    @Override
    public void before(Job job) {
        Long timeoutMs = null;
        Long deadlineMs = null;

        CallConfiguration callConfiguration = job
                .getRequest().getAttribute(CallConstant.CONFIGURATION);

        // Retrieve timeout and deadline from config if present
        if (callConfiguration != null) {
            TimeoutAttachment timeoutAttachment = callConfiguration
                    .getAttachment(TimeoutAttachment.class);

            if (timeoutAttachment != null) {
                timeoutMs = timeoutAttachment.getTimeoutMs();
            }

            DeadlineAttachment deadlineAttachment = callConfiguration
                    .getAttachment(DeadlineAttachment.class);

            if (deadlineAttachment != null) {
                // The cast truncates toward zero, and an expired deadline is clamped to 0 rather
                // than going negative.
                deadlineMs = (long) (MILLIS_PER_SECOND * deadlineAttachment
                        .getDeadline().getSecondsRemaining());
                deadlineMs = Math.max(0, deadlineMs);
            }
        }

        // Without a call-level timeout, fall back to the configured per-operation timeout.
        if (timeoutMs == null && configuredTimeouts != null) {
            CharSequence serviceName = job.getRequest().getAttribute(ServiceConstant.SERVICE_NAME);
            CharSequence operationName = job.getRequest().getAttribute(ServiceConstant.SERVICE_OPERATION_NAME);
            if (null != serviceName && null != operationName) {
                // The map result is used as is, and the null check below handles a missing entry.
                timeoutMs = configuredTimeouts.get(serviceName, operationName);
            } else {
                log.error("No Service or Operation name found");
            }


        }

        // If there is a deadline, factor it into the timeout configuration
        if (deadlineMs != null) {
            // Use deadline if no timeout, or if deadline is lower than timeout
            if (timeoutMs != null) {
                // A deadline only ever shortens the timeout. For example, a 5000 ms timeout with
                // 2.5 s remaining gives 2500 ms.
                timeoutMs = Math.min(timeoutMs, deadlineMs);
            } else {
                timeoutMs = deadlineMs;
            }
        }

        // Set timeout in job if available
        if (null != timeoutMs) {
            // With neither timeout nor deadline, no TTL attribute is set on the job.
            job.setAttribute(Job.JOB_TTL, new TTL(timeoutMs));
        }
    }
}

/*
 * Tests how TimeoutHandler sets a job's JOB_TTL from, in rising precedence, a per-operation
 * timeout, a TimeoutAttachment on the call and a DeadlineAttachment. It also tests how
 * DeadlineCallVisitor attaches a deadline only while time remains.
 */
package com.amazon.coral.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.service.Call;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.RequestImpl;
import com.amazon.coral.service.ServiceConstant;
import com.amazon.coral.service.TimeoutException;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeoutHandlerTest {
    /**
     * Built with no dispatcher factory; only its configuration is read, and attachments added to
     * it stay for the rest of the test.
     */
    private final Call call = new EchoCall(null);

    private Job job(String operation) {
        Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        job.getRequest().setAttribute(ServiceConstant.SERVICE_NAME, "EchoService");
        job.getRequest().setAttribute(ServiceConstant.SERVICE_OPERATION_NAME, operation);
        // The handler finds the call's attachments through this configuration attribute.
        job.getRequest().setAttribute(CallConstant.CONFIGURATION, call.getConfiguration());
        return job;
    }

    private static long ttl(Job job) {
        return job.getAttribute(Job.JOB_TTL).getLength();
    }

    @Test
    public void operationTimeoutThenCallAttachmentThenDeadlineSetTheTtl() {
        TimeoutHandler handler = new TimeoutHandler(Map.of("EchoService.Echo", 5000L));
        Job configured = job("Echo");
        handler.before(configured);
        assertEquals(5000, ttl(configured));

        Job unconfigured = job("Ping");
        handler.before(unconfigured);
        assertNull(unconfigured.getAttribute(Job.JOB_TTL));

        call.addAttachment(new TimeoutAttachment(2, TimeUnit.SECONDS));
        Job attached = job("Echo");
        handler.before(attached);
        // The 2 s attachment overrides the 5000 ms configured for Echo, giving 2000 ms.
        assertEquals(2000, ttl(attached));

        call.addAttachment(new DeadlineAttachment(() -> 1.5));
        Job deadline = job("Echo");
        handler.before(deadline);
        // The TimeoutAttachment is still attached, yet the deadline of 1.5 wins, giving 1500 ms.
        assertEquals(1500, ttl(deadline));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aTimeoutForAnUnknownOperationIsRefused() {
        // Refused when the handler is built, before any job runs: Shout does not name an operation
        // the way EchoService.Echo does.
        new TimeoutHandler(Map.of("Shout", 1L));
    }

    @Test
    public void deadlineVisitorAttachesALiveDeadline() {
        new DeadlineCallVisitor(() -> () -> 3.0).apply(call);
        assertNotNull(call.getConfiguration().getAttachment(DeadlineAttachment.class));
    }

    @Test(expected = TimeoutException.class)
    public void deadlineVisitorRefusesASpentDeadline() {
        // A deadline supplier reporting 0.0 means the time is spent, so applying the visitor
        // throws at once.
        new DeadlineCallVisitor(() -> () -> 0.0).apply(call);
    }
}

package com.amazon.coral.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.ContinuationHandler;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobContinuation;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.RequestImpl;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Future;

import org.junit.Test;

public class ClientMaxRequestsHandlerTest {
    /**
     * Plays a service that answers only when the test says so.
     */
    private final Queue<JobContinuation> held = new ArrayDeque<>();
    private final ChainOrchestrator chain = new ChainOrchestrator(List.of(new ClientMaxRequestsHandler(1, 1),
            new ContinuationHandler() {
                @Override
                public void before(Job job, JobContinuation continuation) {
                    held.add(continuation);
                }

                @Override
                public void after(Job job, JobContinuation continuation) {
                    continuation.complete(null);
                }
            }));

    private Future<Job> send() {
        return chain.enqueue(new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics())));
    }

    @Test
    public void refusesPastLimitAndQueueAndAdmitsAgainAfterRelease() throws Exception {
        Future<Job> first = send();
        Future<Job> queued = send();
        Future<Job> refused = send();
        assertTrue(refused.get().getFailure() instanceof ClientUnavailableException);
        assertEquals(1, held.size());
        assertFalse(queued.isDone());

        held.poll().complete(null);
        assertNull(first.get().getFailure());
        assertEquals(1, held.size());

        held.poll().complete(null);
        assertNull(queued.get().getFailure());
        Future<Job> admitted = send();
        held.poll().complete(null);
        assertNull(admitted.get().getFailure());
    }
}

/*
 * Drives ClientMaxRequestsHandler, built with one running request and a queue of one, in front of
 * a handler that parks each job's continuation until the test completes it. A job that finds both
 * the slot and the queue taken fails at once with ClientUnavailableException. Freeing the slot
 * lets the queued job through and admits new jobs again.
 */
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

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class ClientMaxRequestsHandlerTest {
    /**
     * Plays a service that answers only when the test says so.
     */
    private final BlockingQueue<JobContinuation> held = new LinkedBlockingQueue<>();
    private final ClientMaxRequestsHandler limit = new ClientMaxRequestsHandler(1, 1);
    private final ChainOrchestrator chain = new ChainOrchestrator(List.of(limit,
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
        // Waits until the first job holds the only slot and has reached the service.
        JobContinuation firstHeld = held.take();
        Future<Job> queued = send();
        // Polls until the second job is actually waiting in the queue, so the third send surely
        // finds the queue full.
        while (limit.semaphore.getQueueSize() == 0) {
            Thread.sleep(1);
        }
        Future<Job> refused = send();
        assertTrue(refused.get().getFailure() instanceof ClientUnavailableException);
        // The refused job never reached the service.
        assertTrue(held.isEmpty());
        assertFalse(queued.isDone());

        firstHeld.complete(null);
        assertNull(first.get().getFailure());
        // Freeing the slot lets the queued job reach the service.
        held.take().complete(null);
        assertNull(queued.get().getFailure());
        Future<Job> admitted = send();
        held.take().complete(null);
        assertNull(admitted.get().getFailure());
    }
}

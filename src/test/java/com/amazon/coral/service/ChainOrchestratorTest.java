/*
 * Checks ChainOrchestrator: before runs in handler order, after runs in reverse for the handlers
 * whose before ran, and a done job or a thrown failure stops the before pass early. A
 * ContinuationHandler can park the job and let another thread resume it. A cancelled orchestrator
 * refuses new jobs. Each handler writes to the shared log, and each test checks the log's exact
 * order.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.coral.metrics.NullMetricsFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ChainOrchestratorTest {
    /**
     * Synchronized because the continuation test completes the job from a second thread that also
     * writes to the log.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * JUnit makes a new test instance for each test, so each test starts with a fresh job and an
     * empty log.
     */
    private final Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));

    /** A handler that logs its calls; {@code before} then runs {@code action}, if any. */
    private Handler handler(final String name, final Runnable action) {
        return new AbstractHandler() {
            @Override
            public void before(final Job j) {
                log.add(name + ".before");
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void after(final Job j) {
                log.add(name + ".after");
            }
        };
    }

    @Test
    public void runsBeforeInOrderThenAfterInReverse() throws Exception {
        ChainOrchestrator chain = new ChainOrchestrator(
                Arrays.asList(handler("a", null), handler("b", null), handler("c", null)));
        // The future from enqueue yields the same job object once the whole chain has run.
        assertSame(job, chain.enqueue(job).get());
        assertEquals(Arrays.asList("a.before", "b.before", "c.before", "c.after", "b.after", "a.after"), log);
        assertNull(job.getFailure());
        assertEquals(SimpleConfigurationRepresentation.Type.HandlingOrchestrator.name(), chain.describe().getType());
        // describe reports the orchestrator type, and its first child lists the three handlers.
        assertEquals(3, chain.describe().getChildren().get(0).getChildren().size());
    }

    @Test
    public void doneJobStopsTheBeforePass() throws Exception {
        // b marks the job done in its before, so c never runs. The after pass still runs from b
        // back to a.
        new ChainOrchestrator(Arrays.asList(handler("a", null), handler("b", job::setDone), handler("c", null)))
                .enqueue(job).get();
        assertEquals(Arrays.asList("a.before", "b.before", "b.after", "a.after"), log);
    }

    @Test
    public void throwingHandlerLeavesItsFailureAndEveryAfterRuns() throws Exception {
        IllegalStateException boom = new IllegalStateException("boom");
        // b's before throws, so c is skipped. b.after and a.after still run, and the exception is
        // kept as the job's failure and on the reply.
        new ChainOrchestrator(Arrays.asList(handler("a", null), handler("b", () -> {
            throw boom;
        }), handler("c", null))).enqueue(job).get();
        assertEquals(Arrays.asList("a.before", "b.before", "b.after", "a.after"), log);
        assertSame(boom, job.getFailure());
        assertSame(boom, job.getReply().getAttribute(ServiceConstant.SERVICE_FAILURE));
    }

    @Test
    public void continuationHandlerMayGoOnFromAnotherThread() throws Exception {
        AtomicReference<JobContinuation> parked = new AtomicReference<>();
        // Parks its continuation in before instead of finishing it, so the chain waits until
        // someone completes it.
        ContinuationHandler waiting = new ContinuationHandler() {
            @Override
            public void before(final Job j, final JobContinuation continuation) {
                log.add("w.before");
                parked.set(continuation);
            }

            @Override
            public void after(final Job j, final JobContinuation continuation) {
                log.add("w.after");
                continuation.fail(new IllegalStateException("late"));
            }
        };
        ChainOrchestrator chain = new ChainOrchestrator(Arrays.asList(handler("a", null), waiting, handler("b", null)));
        Future<Job> future = chain.enqueue(job);
        // The job is parked, so neither the future nor await finishes yet.
        assertFalse(future.isDone());
        assertFalse(chain.await(10, TimeUnit.MILLISECONDS));

        // Completing from another thread resumes the chain with b. The failure w.after sets
        // becomes the job's failure while a.after still runs.
        new Thread(() -> parked.get().complete(null)).start();
        future.get(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("a.before", "w.before", "b.before", "b.after", "w.after", "a.after"), log);
        assertEquals("late", job.getFailure().getMessage());
        assertTrue(chain.await(1, TimeUnit.SECONDS));
    }

    @Test
    public void cancelledOrchestratorRefusesJobs() throws Exception {
        ChainOrchestrator chain = new ChainOrchestrator(Collections.singletonList(handler("a", null)));
        // After cancel, enqueue throws, and no handler runs.
        chain.cancel();
        try {
            chain.enqueue(job);
            fail("enqueued after cancel");
        } catch (RejectedOrchestrationException expected) {
            assertTrue(log.isEmpty());
        }
    }
}

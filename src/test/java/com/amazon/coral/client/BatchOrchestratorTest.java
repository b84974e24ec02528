/*
 * Tests for BatchOrchestrator, which collects the jobs enqueued between startBatch and submitBatch
 * and splits them with a BatchSplitStrategy. It hands each sub-batch to a delegate orchestrator as
 * one job whose BATCH_JOBS attribute lists the members. Each caller's future resolves to the job
 * it enqueued. The tests cover three splitters, a delegate that refuses a sub-batch, and enqueue
 * outside a batch.
 */
package com.amazon.coral.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.BatchSplitStrategy;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.RequestImpl;
import com.amazon.coral.service.ServiceConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BatchOrchestratorTest {

    /**
     * Enqueues jobs of the operations a, b, a, a, b through a BatchOrchestrator with the splitter,
     * checks that each caller gets its own job back, and answers the sub-batches the delegate saw,
     * as operation names (the delegate runs them side by side, so in no set order).
     */
    private static List<List<String>> sendBatch(BatchSplitStrategy splitter) throws Exception {
        // Synchronized because the delegate's handler may run for several sub-batches on different
        // threads at once.
        List<List<String>> seen = Collections.synchronizedList(new ArrayList<>());
        BatchOrchestrator batches = new BatchOrchestrator(new ChainOrchestrator(List.of(new AbstractHandler() {
            @Override
            public void before(Job job) {
                List<String> names = new ArrayList<>();
                for (Job item : job.getAttribute(ServiceConstant.BATCH_JOBS)) {
                    names.add(item.getRequest().getAttribute(ServiceConstant.SERVICE_OPERATION_NAME));
                }
                seen.add(names);
            }
        })), splitter);
        List<Job> jobs = new ArrayList<>();
        List<Future<Job>> futures = new ArrayList<>();
        // startBatch must come first; enqueue outside a batch throws, as the last test shows.
        batches.startBatch();
        for (String operation : new String[] {"a", "b", "a", "a", "b"}) {
            Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
            job.getRequest().setAttribute(ServiceConstant.SERVICE_OPERATION_NAME, operation);
            jobs.add(job);
            futures.add(batches.enqueue(job));
        }
        // Only this call sends the sub-batches. The futures below wait for each job to finish, so
        // seen is complete when it is returned.
        batches.submitBatch();
        for (int i = 0; i < jobs.size(); i++) {
            assertSame(jobs.get(i), futures.get(i).get());
        }
        return seen;
    }

    @Test
    public void maxSizeSplitterSendsBatchesOfAtMostTheSizeInOrder() throws Exception {
        // a,b,a,a,b is cut into runs of at most two in arrival order: [a,b], [a,a], [b]. The set
        // ignores the order in which the sub-batches ran.
        assertEquals(Set.of(List.of("a", "b"), List.of("a", "a"), List.of("b")),
                new HashSet<>(sendBatch(new MaxSizeBatchSplitter(2))));
    }

    @Test
    public void homogeneousSplitterSendsOneBatchPerOperation() throws Exception {
        // All three a jobs go in one sub-batch and both b jobs in another, each keeping arrival
        // order.
        assertEquals(Set.of(List.of("a", "a", "a"), List.of("b", "b")),
                new HashSet<>(sendBatch(new HomogeneousBatchSplitter())));
    }

    @Test
    public void defaultSplitterSplitsEachOperationBySize() throws Exception {
        // Jobs are grouped by operation first, then cut by size two: a,a,a gives [a,a] and [a],
        // and b,b stays whole.
        assertEquals(Set.of(List.of("a", "a"), List.of("a"), List.of("b", "b")),
                new HashSet<>(sendBatch(new DefaultBatchSplitter(2))));
    }

    @Test(timeout = 5000)
    public void aRefusedSubBatchFailsItsJobsAndIsNotSentAgain() throws Exception {
        List<Job> sent = new ArrayList<>();
        // A delegate that accepts its first sub-batch and throws full for any later one.
        BatchOrchestrator batches = new BatchOrchestrator(new ChainOrchestrator(List.of()) {
            @Override
            public Future<Job> enqueue(final Job job) {
                if (!sent.isEmpty()) {
                    throw new IllegalStateException("full");
                }
                sent.add(job);
                return super.enqueue(job);
            }
        }, new MaxSizeBatchSplitter(1));
        batches.startBatch();
        Job first = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        Future<Job> firstResult = batches.enqueue(first);
        Future<Job> secondResult = batches.enqueue(new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics())));
        try {
            batches.submitBatch();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("full", expected.getMessage());
        }
        // The accepted sub-batch still completes, so its job comes back even though submitBatch
        // threw.
        assertSame(first, firstResult.get());
        try {
            secondResult.get(1, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException expected) {
            assertEquals("full", expected.getCause().getMessage());
        }
        // Returning normally here shows the refused sub-batch was dropped; sending it again would
        // make the delegate throw full once more.
        batches.submitBatch();
        assertEquals(1, sent.size());
    }

    @Test(expected = IllegalStateException.class)
    public void enqueueOutsideABatchIsRefused() throws Exception {
        new BatchOrchestrator(new ChainOrchestrator(List.of()), new MaxSizeBatchSplitter(1))
                .enqueue(new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics())));
    }
}

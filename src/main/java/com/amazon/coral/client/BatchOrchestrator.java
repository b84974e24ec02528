package com.amazon.coral.client;

import com.amazon.coral.service.BatchSplitStrategy;
import com.amazon.coral.service.Constant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.OrchestrationException;
import com.amazon.coral.service.Orchestrator;
import com.amazon.coral.service.RejectedOrchestrationException;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.RequestImpl;
import com.amazon.coral.service.ServiceConstant;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.measure.unit.Unit;

/**
 * An orchestrator used for batching non-streaming requests.
 */
@Deprecated
public class BatchOrchestrator implements Orchestrator {
    private static final Constant<BatchItemFuture> BATCH_ITEM_FUTURE =
        new Constant<>(BatchItemFuture.class, "The future for for a batch item");

    /**
     * The protocol is startBatch, then any number of enqueue calls, then submitBatch. Each step
     * throws IllegalStateException when called out of order.
     */
    private final Orchestrator delegate;
    private boolean inBatch = false;
    private final LinkedList<Job> batch = new LinkedList<>();
    private final BatchSplitStrategy batchSplitter;

    /**
     * Create a new BatchOrchestrator that delegates to the given orchestrator.
     *
     * @param delegate the Orchestrator to wrap
     * @param batchSplitter the strategy used to split a batch into sub-batches
     */
    public BatchOrchestrator(final Orchestrator delegate, final BatchSplitStrategy batchSplitter) {
        if (delegate == null) {
            throw new IllegalArgumentException();
        }
        if (batchSplitter == null) {
            throw new IllegalArgumentException();
        }
        this.delegate = delegate;
        this.batchSplitter = batchSplitter;
    }

    /**
     * Start a batch of requests.  This must be called before
     * {@link #enqueue} is called.
     */
    public void startBatch() {
        if (inBatch) {
            throw new IllegalStateException("batch already started, or previous batch not submitted");
        }
        inBatch = true;
    }

    /**
     * Submit the current batch of requests.  This should be called after
     * {@link #startBatch} is called and a series of {@link #enqueue} calls
     * have been made.
     *
     * @throws InterruptedException if the caller thread was interrupted
     * @throws RejectedOrchestrationException if the orchestrator will no longer
     *      accept new orchestrations
     * @throws OrchestrationException if the orchestration could not be accepted
     *      at this time
     */
    public void submitBatch()
        throws InterruptedException, RejectedOrchestrationException,
               OrchestrationException {
        if (!inBatch) {
            throw new IllegalStateException("must call startBatch() before submitBatch()");
        }
        doBatch();
        inBatch = false;
    }

    /**
     * Adds a job to the current batch.
     *
     * @throws InterruptedException if the caller thread was interrupted
     * @throws RejectedOrchestrationException if the orchestrator will no longer
     *      accept new orchestrations
     * @throws OrchestrationException if the orchestration could not be accepted
     *      at this time
     */
    @Override
    public Future<Job> enqueue(final Job job)
        throws InterruptedException, RejectedOrchestrationException,
               OrchestrationException {
        if (!inBatch) {
            throw new IllegalStateException("must call startBatch() before enqueuing requests");
        }
        BatchItemFuture future = new BatchItemFuture();
        // The future is stored on the job's request so that doBatch can find it again after
        // splitting.
        job.getRequest().setAttribute(BATCH_ITEM_FUTURE, future);
        batch.add(job);
        return future;
    }

    /**
     * Split the current batch and enqueue one job per sub-batch on the delegate.
     *
     * @throws RejectedOrchestrationException if the orchestrator will no longer
     *      accept new orchestrations
     * @throws OrchestrationException if the orchestration could not be accepted
     *      at this time
     */
    private void doBatch()
        throws InterruptedException, RejectedOrchestrationException,
               OrchestrationException {
        // An empty batch enqueues nothing and records no BatchSize.
        if (batch.size() == 0) {
            return;
        }

        // The batch size is recorded once, on the first job's metrics.
        batch.get(0).getMetrics().addCount("BatchSize", batch.size(), Unit.ONE);

        for (List<Job> subBatch : batchSplitter.split(batch)) {
            // Each sub-batch request reuses the metrics of its first job.
            Request subBatchRequest = new RequestImpl(subBatch.get(0).getMetrics());

            Job subBatchJob = new JobImpl(subBatchRequest);

            // The index assigned below is a position in this list. The delegate's completed job
            // must therefore carry BATCH_JOBS in the same order, or each caller would receive
            // another caller's job.
            subBatchJob.setAttribute(ServiceConstant.BATCH_JOBS, subBatch);

            Future<Job> subBatchFuture;
            try {
                subBatchFuture = delegate.enqueue(subBatchJob);
            } catch (final Exception e) {
                // The jobs not yet handed on fail with the same cause, and the batch is dropped, so
                // that no later submit sends the earlier sub-batches again.
                final Future<Job> failed = CompletableFuture.failedFuture(e);
                for (Job job : batch) {
                    BatchItemFuture batchItemFuture = job.getRequest().getAttribute(BATCH_ITEM_FUTURE);
                    if (batchItemFuture.stateLatch.getCount() > 0) {
                        batchItemFuture.setDelegate(failed, 0);
                    }
                }
                batch.clear();
                throw e;
            }

            // add batch futures to original jobs
            int batchIndex = 0;
            // For example, in a sub-batch [a, b, c], c is given index 2 and its get() returns
            // element 2 of the completed sub-batch job's list.
            for (Job job : subBatch) {
                BatchItemFuture batchItemFuture = job.getRequest().getAttribute(BATCH_ITEM_FUTURE);
                batchItemFuture.setDelegate(subBatchFuture, batchIndex++);
            }
        }
        // The batch is cleared once every sub-batch has been enqueued, or one enqueue failed.
        batch.clear();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public void await() throws InterruptedException {
        delegate.await();
    }

    @Override
    public boolean await(final long timeout, final TimeUnit units) throws InterruptedException {
        return delegate.await(timeout, units);
    }

    private class BatchItemFuture implements Future<Job> {

        /**
         * Futures are handed out by enqueue before submitBatch runs. Until setDelegate counts this
         * latch down, every method, including isDone and cancel, blocks; the timed get waits no
         * longer than its timeout.
         */
        private final CountDownLatch stateLatch = new CountDownLatch(1);

        // only ever mutated before stateLatch counted down
        private volatile int batchIndex;

        // only ever mutated before stateLatch counted down
        private volatile Future<Job> delegateFuture;

        public void setDelegate(Future<Job> future, int batchIndex) {
            this.delegateFuture = future;
            this.batchIndex = batchIndex;
            stateLatch.countDown();
        }

        private void stateCheck() {
            try {
                stateLatch.await();
            } catch (InterruptedException ex) {
                // The interrupt flag is restored, and the exception is rethrown unchecked because
                // isDone, isCancelled and cancel cannot throw InterruptedException.
                Thread.currentThread().interrupt();
                throw new RuntimeException(ex);
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            stateCheck();
            return delegateFuture.cancel(mayInterruptIfRunning);
        }

        @Override
        public Job get() throws InterruptedException, ExecutionException {
            stateCheck();
            Job batchJob = delegateFuture.get();
            List<Job> allJobs = batchJob.getAttribute(ServiceConstant.BATCH_JOBS);
            return allJobs.get(batchIndex);
        }

        @Override
        public Job get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
            if (!stateLatch.await(timeout, unit)) {
                throw new TimeoutException();
            }
            Job batchJob = delegateFuture.get(timeout, unit);
            List<Job> allJobs = batchJob.getAttribute(ServiceConstant.BATCH_JOBS);
            return allJobs.get(batchIndex);
        }

        @Override
        public boolean isCancelled() {
            stateCheck();
            return delegateFuture.isCancelled();
        }

        @Override
        public boolean isDone() {
            stateCheck();
            return delegateFuture.isDone();
        }

    }
}

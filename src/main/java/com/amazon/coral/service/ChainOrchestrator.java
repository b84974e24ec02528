package com.amazon.coral.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs each job through a chain of {@link Handler}s and {@link ContinuationHandler}s: {@code before} of each
 * component in order until the job is done or fails, then {@code after} in reverse order for every component
 * whose {@code before} ran. A failure is kept on the job and on the reply ({@link ServiceConstant#SERVICE_FAILURE});
 * the first one wins. {@code enqueue} returns at once: the job runs on a thread of the orchestrator's own, and goes
 * on on the thread of any continuation.
 */
public class ChainOrchestrator implements Orchestrator, ContinuationOrchestrator, ChainComponentCollection,
        ChainComponent {
    private static final Logger LOG = LogManager.getLogger(ChainOrchestrator.class);

    /**
     * The threads that run the enqueued jobs: daemons, so that they keep no program alive.
     */
    private static final ExecutorService RUNNERS = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "ChainOrchestrator");
        thread.setDaemon(true);
        return thread;
    });

    private final List<ChainComponent> components;
    private boolean cancelled;
    private int running;

    /**
     * @param components the chain, each a {@link Handler} or a {@link ContinuationHandler}
     */
    public ChainOrchestrator(final List<? extends ChainComponent> components) {
        for (final ChainComponent component : components) {
            if (!(component instanceof Handler || component instanceof ContinuationHandler)) {
                throw new IllegalArgumentException("Not a handler: " + component);
            }
        }
        this.components = List.copyOf(components);
    }

    @Override
    public Future<Job> enqueue(final Job job) {
        final FutureJobContinuation future = new FutureJobContinuation();
        enqueue(job, future);
        return future;
    }

    @Override
    public void enqueue(final Job job, final Continuation<Job> continuation) {
        synchronized (this) {
            if (cancelled) {
                throw new RejectedOrchestrationException("The orchestrator was cancelled");
            }
            running++;
        }
        final Run run = new Run(job, continuation);
        RUNNERS.execute(() -> run.step(0, true));
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
    }

    @Override
    public synchronized void await() throws InterruptedException {
        while (running > 0) {
            wait();
        }
    }

    @Override
    public synchronized boolean await(final long timeout, final TimeUnit unit) throws InterruptedException {
        final long deadline = System.nanoTime() + unit.toNanos(timeout);
        long left = unit.toNanos(timeout);
        while (running > 0 && left > 0) {
            TimeUnit.NANOSECONDS.timedWait(this, left);
            left = deadline - System.nanoTime();
        }
        return running == 0;
    }

    private synchronized void finished() {
        running--;
        notifyAll();
    }

    @Override
    public Iterable<ChainComponent> getChainComponents() {
        return components;
    }

    @Override
    public SimpleConfigurationRepresentation describe() {
        final List<SimpleConfigurationRepresentation> children = new ArrayList<>();
        for (final ChainComponent component : components) {
            children.add(component.describe());
        }
        // A handling orchestrator has one child: here the chain, which delegates to each component.
        return SimpleConfigurationRepresentation.ofHandlingOrchestrator(getClass(),
                SimpleConfigurationRepresentation.builder().className(getClass().getName())
                        .type(SimpleConfigurationRepresentation.Type.MultiDelegatingHandler)
                        .children(children).build());
    }

    /**
     * One job's way through the chain.
     */
    private final class Run {
        private final Job job;
        private final Continuation<Job> continuation;

        Run(final Job job, final Continuation<Job> continuation) {
            this.job = job;
            this.continuation = continuation;
        }

        /**
         * Runs component {@code i}'s {@code before} (forward) or {@code after}, then the next step.
         */
        void step(final int i, final boolean forward) {
            if (forward && (i == components.size() || job.isDone() || job.getFailure() != null)) {
                step(i - 1, false);
                return;
            }
            if (i < 0) {
                try {
                    continuation.complete(job);
                } finally {
                    finished();
                }
                return;
            }
            final int next = forward ? i + 1 : i - 1;
            final ChainComponent component = components.get(i);
            if (component instanceof Handler) {
                try {
                    if (forward) {
                        ((Handler) component).before(job);
                    } else {
                        ((Handler) component).after(job);
                    }
                } catch (Throwable t) {
                    failed(t);
                }
                step(next, forward);
                return;
            }
            final Then then = new Then(next, forward);
            try {
                if (forward) {
                    ((ContinuationHandler) component).before(job, then);
                } else {
                    ((ContinuationHandler) component).after(job, then);
                }
            } catch (Throwable t) {
                if (then.called.get()) {
                    LOG.warn("{} threw after continuing job {}", component, job.getId(), t);
                } else {
                    then.fail(t);
                }
            }
        }

        private void failed(final Throwable t) {
            if (job.getFailure() == null) {
                job.setFailure(t);
            }
            if (job.getReply().getAttribute(ServiceConstant.SERVICE_FAILURE) == null) {
                job.getReply().setAttribute(ServiceConstant.SERVICE_FAILURE, t);
            }
        }

        /**
         * Goes on with the chain the first time a continuation handler calls it; later calls are ignored.
         */
        private final class Then implements JobContinuation {
            private final AtomicBoolean called = new AtomicBoolean();
            private final int next;
            private final boolean forward;

            Then(final int next, final boolean forward) {
                this.next = next;
                this.forward = forward;
            }

            @Override
            public void complete(final Void result) {
                if (called.compareAndSet(false, true)) {
                    step(next, forward);
                }
            }

            @Override
            public void fail(final Throwable failure) {
                if (called.compareAndSet(false, true)) {
                    failed(failure);
                    step(next, forward);
                }
            }
        }
    }
}

package com.amazon.coral.client;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.service.Constant;
import com.amazon.coral.service.Continuation;
import com.amazon.coral.service.ContinuationHandler;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobContinuation;
import com.amazon.coral.util.AsyncSemaphore;
import com.amazon.coral.util.SemaphoreException;
import com.amazon.coral.value.StreamContext;
import com.amazon.coral.value.StreamContextValue;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.basic.AsyncEventStreamContext;
import com.amazon.coral.value.basic.AsyncStreamContext;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Limits the number of concurrent requests.  If the maximum is reached additional requests will be queued for existing
 * calls to complete. If the queue is also full then additional calls will be rejected until the queue has room.
 */
public class ClientMaxRequestsHandler implements ContinuationHandler {
    private static final String REJECT_EXCEPTION_MESSAGE =
            "Maximum number of simultaneous requests reached. Please consider adding a retry mechanism or increasing "
                    + "the queue size.";

    private static final Unit NANOS = SI.NANO(SI.SECOND);

    private static final Logger log = LogManager.getLogger(ClientMaxRequestsHandler.class);

    /**
     * Set only when acquiring a permit threw. after() reads it so it neither releases a permit
     * that was never taken nor wraps the reply.
     */
    private final Constant<Boolean> REJECTED = new Constant<>(Boolean.class, "Whether the request was rejected");

    final AsyncSemaphore semaphore;

    /**
     * Constructor with a queue size of 0.
     *
     * @param maxRequests Maximum simultaneous outbound requests.
     */
    public ClientMaxRequestsHandler(int maxRequests) {
        // With a queue size of 0 there is no waiting room, so under the class contract a call that
        // arrives while every permit is held is rejected.
        this(maxRequests, 0);
    }

    /**
     * Constructor specifying queue size.
     *
     * @param maxRequests Maximum simultaneous outbound requests.
     * @param queueSize Maximum queue size.
     */
    public ClientMaxRequestsHandler(int maxRequests, int queueSize) {
        // Zero is accepted for both values. With maxRequests of 0, CapacityUsed is always reported
        // as 100.
        if (maxRequests < 0) {
            throw new IllegalArgumentException("maxRequests cannot be negative");
        } else if (queueSize < 0) {
            throw new IllegalArgumentException("queueSize cannot be negative");
        }

        this.semaphore = new AsyncSemaphore(maxRequests, queueSize);
    }

    @Override
    public void before(Job job, JobContinuation
        continuation) {
        Metrics metrics = job.getMetrics();

        // Reflect the queue size as a metric
        metrics.addCount("MaxRequestsQueueSize", semaphore.getQueueSize(), Unit.ONE);

        int permitsInFlight = semaphore.getPermitsOutstanding();
        int maxPermits = semaphore.getMaxPermits();

        // Percentage of permits in use; reported as 100 when there is no positive maximum
        final int capacityUsed = maxPermits > 0 ? (int) (100d * ((double) permitsInFlight / maxPermits)) : 100;
        metrics.addCount("CapacityUsed", capacityUsed, Unit.ONE);
        metrics.addCount("InFlight", permitsInFlight, Unit.ONE);

        try {
            // Set the AsyncSemaphore callback to be waiting for the Semaphore to release next in the queue
            final long start = System.nanoTime();
            semaphore.aquire(new Continuation<Void>() {
                @Override
                public void complete(Void v) {
                    try {
                        metrics.addTime("MaxRequestsQueueTime", System.nanoTime() - start, NANOS);
                    } catch (IllegalStateException e) {
                        // The metrics may be closed while the request is still in the queue
                        log.warn("The metrics instance was closed before the MaxRequestsQueueTime metric could be "
                                + "emitted", e);
                    }
                    // This runs after the metric's catch, so a closed Metrics never stops the job
                    // from proceeding once it holds a permit.
                    continuation.complete(null);
                }

                @Override
                public void fail(Throwable t) {
                    continuation.fail(t);
                }
            });
        } catch (SemaphoreException e) {
            // This must be set before failing, because after() uses it to tell a rejected job from
            // one that holds a permit.
            job.setAttribute(REJECTED, Boolean.TRUE);
            continuation.fail(new ClientUnavailableException(
                ClientMaxRequestsHandler.REJECT_EXCEPTION_MESSAGE, e));
        }
    }

    @Override
    public void after(Job job, JobContinuation continuation) {
        // A missing attribute (null) counts as not rejected.
        boolean rejected = Boolean.TRUE.equals(job.getAttribute(REJECTED));
        try {
            // Emitted for every job as 1 or 0, not only for rejected ones.
            job.getMetrics().addCount("LoadShed", rejected ? 1d : 0d, Unit.ONE);
        } catch (IllegalStateException e) {
            // The metrics may already be closed at this point
            log.warn("The metrics instance was closed before the LoadShed metric could be emitted", e);
        }

        if (!rejected) {
            Value value = job.getReply().getValue();

            // Only an async stream reply keeps its permit past after(). Every other non-rejected
            // reply releases it here.
            if (value instanceof StreamContextValue) {
                StreamContext context = ((StreamContextValue) value).getStreamContext();
                if (context.isAsync()) {
                    // Take ownership of releasing the Semaphore and replace the value's publisher with an internal one
                    try {
                        // From here on, the wrapped publisher releases the permit when the stream
                        // ends. The permit is released at most once, on the first of cancel,
                        // onError or onComplete.
                        job.getReply().setValue(wrapAsyncValue(context));
                    } catch (Throwable t) {
                        // If wrapping throws, release the Semaphore and fail the continuation
                        log.warn("Failed to wrap event publisher", t);
                        // Wrapping failed, so no publisher will ever release this permit. Release
                        // it here instead.
                        semaphore.release();
                        continuation.fail(t);
                        // Returning here keeps the continuation from being completed after it has
                        // been failed.
                        return;
                    }
                } else {
                    // No event publisher to deal with, the Semaphore can be released immediately
                    semaphore.release();
                }
            } else {
                // No streams to deal with, the Semaphore can be released immediately
                semaphore.release();
            }
        }

        // In the event the body of the response is an async stream the Semaphore release will be deferred until the
        // subscription is cancelled or the publisher signals completion or an error
        continuation.complete(null);
    }

    /**
     * Wraps the async stream publisher contained within the value for observing the completion or cancellation.
     *
     * @param context The current stream context
     * @return A new stream value wrapping the original publisher
     */
    private StreamContextValue wrapAsyncValue(StreamContext context) {
        final StreamContext releasingContext;
        // Keeps the same kind of context, event stream or plain stream, so consumers of the reply
        // see the type they expect.
        if (context.isEventStream()) {
            releasingContext = new AsyncEventStreamContext(new ReleasingPublisher<>(context.getEventPublisher()));
        } else {
            releasingContext = new AsyncStreamContext(new ReleasingPublisher<>(context.getPublisher()));
        }

        return new StreamContextValue(releasingContext);
    }

    /**
     * A Publisher that wraps another Publisher in order to observe when processing of the stream has completed.
     *
     * @param <T> The type of element signaled
     */
    class ReleasingPublisher<T> implements Publisher<T> {
        private final Publisher<T> delegate;
        /**
         * One flag per publisher, shared by all of its subscribers. Only the first subscription to
         * end releases the permit.
         */
        final AtomicBoolean released;

        ReleasingPublisher(Publisher<T> delegate) {
            this.delegate = delegate;
            this.released = new AtomicBoolean(false);
        }

        @Override
        public void subscribe(Subscriber<? super T> subscriber) {
            delegate.subscribe(new Subscriber<T>() {
                @Override
                public void onSubscribe(Subscription subscription) {
                    subscriber.onSubscribe(new Subscription() {
                        @Override
                        public void request(long n) {
                            subscription.request(n);
                        }

                        @Override
                        public void cancel() {
                            // The permit is released before forwarding, so it is returned even if
                            // the upstream cancel throws.
                            releaseSemaphore();
                            subscription.cancel();
                        }
                    });
                }

                @Override
                public void onNext(T next) {
                    subscriber.onNext(next);
                }

                @Override
                public void onError(Throwable t) {
                    // The permit is released before notifying the subscriber, so a throwing
                    // subscriber cannot skip the release.
                    releaseSemaphore();
                    subscriber.onError(t);
                }

                @Override
                public void onComplete() {
                    releaseSemaphore();
                    subscriber.onComplete();
                }

                /**
                 * Release the Semaphore when processing has completed
                 */
                final void releaseSemaphore() {
                    // getAndSet makes exactly one caller release the permit, even when cancel
                    // races with onComplete or onError.
                    if (!released.getAndSet(true)) {
                        semaphore.release();
                    }
                }
            });
        }
    }
}

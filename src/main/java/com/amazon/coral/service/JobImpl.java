/*
 * Holds one request's job state: a done flag, a failure, the attributes inherited from Attributes,
 * and a reply created together with the job. The job's id and metrics come from the request, and
 * the reply reads the same request's metrics, so everything recorded for the job goes to one
 * Metrics. The done flag, the failure and the reply's fields are volatile because the orchestrator
 * touches them from its runner threads and from continuation threads.
 */
package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;
import com.amazon.coral.value.Value;

/**
 * A {@link Job} for a request; it makes its own reply, which shares the request's metrics.
 */
public class JobImpl extends Attributes implements Job {
    private final Request request;
    private final Reply reply = new ReplyImpl();
    /**
     * Fixed when the job is constructed, in epoch milliseconds.
     */
    private final long creation = System.currentTimeMillis();
    private volatile boolean done;
    private volatile Throwable failure;

    public JobImpl(final Request request) {
        this.request = request;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void setDone() {
        done = true;
    }

    /**
     * @return the model index found on the class path
     */
    @Override
    public ModelIndex getModelIndex() {
        // Each call makes a new factory and asks it for an index, so callers that need the index
        // repeatedly should keep the result.
        return new DetectedModelIndexFactory().newModelIndex();
    }

    @Override
    public Metrics getMetrics() {
        return request.getMetrics();
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public Reply getReply() {
        return reply;
    }

    @Override
    public Throwable getFailure() {
        return failure;
    }

    @Override
    public void setFailure(final Throwable t) {
        // Replaces any earlier failure; keeping only the first one is left to callers such as
        // ChainOrchestrator.
        failure = t;
    }

    @Override
    public CharSequence getId() {
        return request.getId();
    }

    @Override
    public long getCreation() {
        return creation;
    }

    /**
     * Not static, so it reads the enclosing job's request for its metrics.
     */
    private final class ReplyImpl extends Attributes implements Reply {
        private volatile Value value;
        /**
         * Starts at the time the reply is constructed, which is also when the job is built;
         * setDate replaces it.
         */
        private volatile long date = System.currentTimeMillis();

        @Override
        public Value getValue() {
            return value;
        }

        @Override
        public void setValue(final Value value) {
            this.value = value;
        }

        @Override
        public Metrics getMetrics() {
            return request.getMetrics();
        }

        @Override
        public long getDate() {
            return date;
        }

        @Override
        public void setDate(final long date) {
            this.date = date;
        }
    }
}

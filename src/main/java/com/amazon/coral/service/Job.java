package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.model.ModelIndex;

/**
 * Job is a container of: 
 * <ul>
 * <li>Request 
 * <li>Reply 
 * <li>Associated user defined data (<em>attributes</em>)
 * </ul>
 * 
 * The Job is passed to {@link Service} and {@link Handler} implementations, and is used as a running record within 
 * Coral's Orchestrator and Endpoint. Since a Job is not serialized, the contents are not restricted.
 */
public interface Job {
    /**
     * Constant defined for users to echo TTL of a job when it is produced or received. It is used to
     * indicate the remaining time of a job.
     */
    public static final Constant<TTL> JOB_TTL = new Constant<TTL>(TTL.class, "TTL to complete a Job");

    /**
     * Has the job been completed? Completed indicates that the processor is no longer continuing work on the job. Work
     * may have been done on the transmission medium to finish sending/receiving bytes of either request or reply;
     * however, that work is not tracked internal to a Job.
     */
    public boolean isDone();

    /**
     * Mark the completion of a job.
     */
    public void setDone();

    /**
     * Gets the model index containing the model for this job.
     *
     * @return Model index
     */
    public ModelIndex getModelIndex();
    
    /**
     * Gets the metrics container associated with this job. This will actually be the same instance as
     * the metrics associated with the request and reply, but putting it in this interface provides access to them
     * throughout the JobProcessor chain.
     *
     * @return The metrics container
     */
    public Metrics getMetrics();

    /**
     * Gets the request object associated with the job. Guaranteed to return a non-null value.
     * 
     * @return the request object
     */
    public Request getRequest();

    /**
     * Gets the reply object associated with the job. Guaranteed to return a non-null value.
     * 
     * @return the reply object
     */
    public Reply getReply();

    /**
     * Attaches the specified attribute to be context values associated with the job. The key is
     * used to uniquely identify the attribute. All <em>attribute keys</em> are immutable.
     * 
     * @param key Attribute key used to uniquely identify a particular attribute
     * @param attribute Value associated with the specified key
     */
    public <T> void setAttribute(Constant<T> key, T attribute);

    /**
     * Gets the attribute associated with the specified key.
     *
     * @param key Attribute key used to uniquely identify a particular attribute
     * @return Value associated with the specified key
     */
    public <T> T getAttribute(Constant<T> key);

    /**
     * Gets the declared attributes for this job
     *
     * @return job attribute constants
     */
    public Iterable<Constant<?>> getAttributeConstants();

    /**
     * A blocking I/O problem is valid for requests with (at least) one attached reply, but it does not double up as the
     * reason for a reply. Throwable provides the only public interface for exactly this reason. The failure will
     * continue to be returned until set to null, including to all replies on batch jobs of multiple replies.
     *
     * @return The runtime exception
     */
    public Throwable getFailure();

    /**
     * A blocking I/O problem is valid for requests with (at least) one attached reply, but it does not double up as the
     * reason for a reply. Throwable provides the only public interface for exactly this reason.
     * 
     * @param t  A runtime exception to add as failure metadata to a job
     */
    public void setFailure(Throwable t);
    
    /**
     * Entity message ID as supplied/defaulted to entity by the protocol used to described the request.
     *
     * @return Message ID (Consider default value)
     */
    public CharSequence getId();

    /**
     * Gets the time the accessor was created with UTC epoch millis.
     *
     * @return Time the accessor was created. This is the
     *         number of milliseconds since January 1, 1970, 00:00:00 GMT represented by
     *         this {@code Job}.
     */
    public long getCreation();
    
}

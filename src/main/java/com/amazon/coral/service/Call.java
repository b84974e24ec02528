package com.amazon.coral.service;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.NullMetricsFactory;

import software.amazon.upstreamcontext.UpstreamContext;

/**
 * A client call: subclasses carry the service's operations (annotated with
 * {@link com.amazon.coral.annotation.Service} and {@link com.amazon.coral.annotation.Operation})
 * and hand them to a dispatcher. The call holds who calls, how (its attachments), and where the
 * call's metrics go.
 */
public abstract class Call {
    private final CallConfiguration configuration = new CallConfiguration();
    private final Identity identity = new Identity();
    private CharSequence requestId;
    private Metrics metrics;
    private UpstreamContext upstreamContext;

    public CallConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Adds the attachment to the call's configuration.
     */
    public void addAttachment(CallAttachment attachment) {
        configuration.addAttachment(attachment);
    }

    public Identity getIdentity() {
        return identity;
    }

    public CharSequence getRequestId() {
        return requestId;
    }

    public void setRequestId(CharSequence requestId) {
        this.requestId = requestId;
    }

    /**
     * @return whether the call is flagged as a test call; false unless a subclass says otherwise
     */
    public boolean isTestCall() {
        return false;
    }

    /**
     * @return the endpoint to call instead of the chain's, or null (a subclass may name one)
     */
    public Object getCustomEndpoint() {
        return null;
    }

    /**
     * @return the proxy to call through, or null (a subclass may name one)
     */
    public Object getCustomProxy() {
        return null;
    }

    /**
     * @return the metrics set on the call, or metrics that record nothing
     */
    public Metrics getMetrics() {
        return metrics == null ? NullMetricsFactory.Default.get().newMetrics() : metrics;
    }

    public boolean noMetricsSet() {
        return metrics == null;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }

    public UpstreamContext getUpstreamContext() {
        return upstreamContext;
    }

    public void setUpstreamContext(UpstreamContext upstreamContext) {
        this.upstreamContext = upstreamContext;
    }
}

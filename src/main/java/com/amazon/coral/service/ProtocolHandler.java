package com.amazon.coral.service;

import com.amazon.coral.core.handler.internal.ClaimingStrategy;

import javax.measure.unit.Unit;

/**
 * Superclass for protocol-specific handlers.
 * <p>
 * Each ProtocolHandler inspects a Job and decides whether to "claim" it or not.
 */
public abstract class ProtocolHandler implements Handler {
    /**
     * Job attribute holding the claiming handler itself; claims are compared by identity.
     */
    static final Constant<Object> INSTANCE = new Constant<Object>(Object.class, "Protocol call hander token");
    
    private final String protocolName;
    private boolean dflt = false;

    /**
     * One strategy shared by all handlers; the claim is recorded on the job, not in the handler.
     */
    private static final ClaimingStrategy claimer = new StandardJobProtocolClaimingStrategy();

    /**
     * Using this ctor, the subclasses will not need to explicitly register the counters.
     * This class would perform the counting.
     *
     * @param protocolName name of the protocol. The value should not change for the life of 
     * this class.
     */
    protected ProtocolHandler(final String protocolName) {
        // A null name means claims record neither the count nor the protocol attribute.
        this.protocolName = protocolName;
    }

    /**
     * Creates a handler without a protocol name; no protocol count is recorded when claiming.
     */
    protected ProtocolHandler() {
        this(null);
    }


    protected boolean isClaimed(final Job j) {
        return claimer.isClaimed(j);
    }
    
    /**
     * Determine if the Job has been claimed at this point.
     * @return true if the job has been claimed, false otherwise.
     */
    public static boolean isJobClaimed(final Job j) {
        return claimer.isClaimed(j);
    }

    /**
     * @return true if this job is claimed by the specific ProtocolHandler instance
     *          that this method is being invoked on.
     */
    protected boolean isClaimedByThis(final Job j) {
        return claimer.isClaimedBy(this, j);
    }

    /**
     * Claim the job for the particular subclass.
     */
    protected void claim(final Job j) {
        // The standard strategy always returns true and replaces any earlier claimant. Each call
        // is counted, so claiming twice counts twice.
        boolean claim = claimer.claim(this, j);
        if (claim && protocolName != null) {
            // For a name "rpc" the metric is "protocol_rpc".
            j.getMetrics().addCount("protocol_" + protocolName, 1.0, Unit.ONE, 1);
            j.setAttribute(ServiceConstant.CORAL_PROTOCOL, protocolName);
        }
    }

    /**
     * If this handler is the default selection for a default request. This would happen if the request misses
     * all known protocol handlers' selection mechanism.
     */
    public void setDefault(final boolean b) {
        this.dflt = b;
    }

    /**
     * Returns if this handler is a default handler.
     */
    public boolean isDefault() {
        return dflt;
    }
}

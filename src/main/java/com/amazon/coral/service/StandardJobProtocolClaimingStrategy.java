package com.amazon.coral.service;

import com.amazon.coral.core.handler.internal.ClaimingStrategy;

public final class StandardJobProtocolClaimingStrategy implements ClaimingStrategy {
    @Override
    public boolean isClaimed(final Job j) {
      return j.getAttribute(ProtocolHandler.INSTANCE) != null;
    }
    
    @Override
    public boolean isClaimedBy(final Object claimant, final Job j) {
        // Identity comparison; with claimant null this also returns true for an unclaimed job.
        return j.getAttribute(ProtocolHandler.INSTANCE) == claimant;
    }

    @Override
    public boolean claim(final Object claimant, final Job j) {
        // Nothing is enforced; the claimant is simply stored on the job.
        j.setAttribute(ProtocolHandler.INSTANCE, claimant);
        // Always true, so every call counts as a successful claim.
        return true;
    }
}

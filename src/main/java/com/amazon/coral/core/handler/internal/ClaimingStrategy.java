/*
 * Declares checks on whether a Job is claimed and by whom, plus a claim attempt.
 */
package com.amazon.coral.core.handler.internal;

import com.amazon.coral.service.Job;

public interface ClaimingStrategy {
  boolean isClaimed(Job job);

  boolean isClaimedBy(Object claimant, Job job);

  boolean claim(Object claimant, Job job);
}

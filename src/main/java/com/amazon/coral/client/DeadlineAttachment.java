/*
 * Carries a Deadline with a call as an attachment, and the constructor rejects null so getDeadline
 * never returns null.
 */
package com.amazon.coral.client;

import com.google.common.base.Preconditions;
import com.amazon.coral.service.CallAttachment;
import com.amazon.coral.service.Deadline;

/**
 * Attaches the Deadline for a request.
 */
public final class DeadlineAttachment implements CallAttachment {
    private final Deadline deadline;

    public DeadlineAttachment(Deadline deadline) {
        Preconditions.checkNotNull(deadline, "Deadline cannot be null");
        this.deadline = deadline;
    }

    public Deadline getDeadline() {
        return deadline;
    }
}

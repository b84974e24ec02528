/*
 * For each call, asks the supplier for the current Deadline. With no deadline the call is left
 * untouched. With time left, a DeadlineAttachment is added. With zero or negative seconds left, a
 * TimeoutException is thrown instead.
 */
package com.amazon.coral.client;

import com.google.common.base.Preconditions;
import com.amazon.coral.service.Call;
import com.amazon.coral.service.Deadline;
import com.amazon.coral.service.TimeoutException;

import java.util.function.Supplier;

/**
 * Attaches the supplied Deadline, if any, to each call and fails calls whose deadline has already expired.
 */
public final class DeadlineCallVisitor implements CallVisitor {
    private final Supplier<Deadline> deadlineSupplier;

    public DeadlineCallVisitor(Supplier<Deadline> deadlineSupplier) {
        Preconditions.checkArgument(deadlineSupplier != null, "Deadline supplier cannot be null");
        this.deadlineSupplier = deadlineSupplier;
    }

    @Override
    public void apply(Call input) {
        final Deadline deadline = deadlineSupplier.get();
        if (deadline != null) {
            // Exactly 0 seconds remaining counts as expired, so the call fails before any
            // attachment is added.
            if (deadline.getSecondsRemaining() <= 0D) {
                throw new TimeoutException(
                    "The request deadline expired before the call could be made. "
                        + "secondsRemaining=" + deadline.getSecondsRemaining() + "s");
            }

            input.addAttachment(new DeadlineAttachment(deadline));
        }
    }
}

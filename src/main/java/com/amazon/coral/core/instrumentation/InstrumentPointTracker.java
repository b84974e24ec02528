package com.amazon.coral.core.instrumentation;

import com.amazon.coral.service.Constant;
import com.amazon.coral.service.Job;

import java.util.EnumSet;
import java.util.Set;

/**
 * A helper class that helps interceptors decide whether to execute a
 * given instrumented method.
 */
final class InstrumentPointTracker {
    /**
     * Key under which one tracker per Job is stored as a job attribute.
     */
    private static final Constant<InstrumentPointTracker> TRACKER_CONSTANT =
            new Constant<>(InstrumentPointTracker.class, "Internal Coral Use");

    /**
     * Points already invoked for this job. Entries are only ever added, never removed, so once a
     * point is recorded it satisfies its dependants for the rest of the job's life.
     */
    private final Set<InstrumentPoints> currentlyInvoked = EnumSet.noneOf(InstrumentPoints.class);

    private InstrumentPointTracker() {
    }

    /**
     * See {@link #shouldInvoke(Job, InstrumentPoints, InstrumentPoints)}. This method is the implementation
     * of the dependency checking.
     */
    private boolean shouldInvoke(final InstrumentPoints currentPoint, final InstrumentPoints dependency) {
        // A refusal leaves the set unchanged, so a skipped point can never unlock the points that
        // depend on it.
        if (dependency != null && !currentlyInvoked.contains(dependency)) {
            return false;
        }

        currentlyInvoked.add(currentPoint);
        return true;
    }

    /**
     * Determines whether an instrument point should be invoked for a given job.
     * <p>
     * A point is invoked only if it has no dependency or its dependency has already
     * been invoked for the same job; an invoked point is recorded on the job.
     * <b>Uses:</b><br>
     * <pre>{@code
     * try {
     *   // ...
     * } finally {
     *   if (InstrumentPointTracker.shouldInvoke(job, InstrumentPoints.AFTER_ACTIVITY, InstrumentPoints.BEFORE_ACTIVITY)) {
     *     handler.afterActivity(job);
     *   }
     * }
     * }</pre>
     */
    public static boolean shouldInvoke(final Job job, final InstrumentPoints currentPoint, final InstrumentPoints dependency) {
        InstrumentPointTracker tracker = job.getAttribute(TRACKER_CONSTANT);

        if (tracker == null) {
            //no point has been invoked for this job yet, so a dependent point must not run
            if (dependency != null) {
                return false;
            }

            // Only a point with no dependency creates the tracker, for example BEFORE_CALL or
            // BEFORE_REQUEST_EXECUTION.
            tracker = new InstrumentPointTracker();
            job.setAttribute(TRACKER_CONSTANT, tracker);
        }

        return tracker.shouldInvoke(currentPoint, dependency);
    }
}

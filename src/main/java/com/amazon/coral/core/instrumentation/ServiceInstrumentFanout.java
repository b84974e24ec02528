package com.amazon.coral.core.instrumentation;

import com.amazon.coral.service.Job;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An implementation of ServiceInstrument that fans out to multiple delegate instruments.
 */
final class ServiceInstrumentFanout implements ServiceInstrument {
    private static final Logger LOG = LogManager.getLogger(ServiceInstrumentFanout.class);

    // a sequence of delegate instruments to perform actions on.
    private final List<ServiceInstrument> instruments;

    ServiceInstrumentFanout(final List<ServiceInstrument> delegates) {
        this.instruments = Objects.requireNonNull(delegates, "instruments cannot be null");
    }

    @Override
    public void beforeRequestExecution(final Job job) {
        // The only service point with no dependency. It creates the job's tracker, so every other
        // service hook is skipped for a job that never passed through here.
        fanout(
                job,
                ServiceInstrument::beforeRequestExecution,
                InstrumentPoints.BEFORE_REQUEST_EXECUTION,
                null);
    }

    @Override
    public void afterRequestExecution(final Job job) {
        // Needs only BEFORE_REQUEST_EXECUTION, so it still runs when the activity hooks were
        // skipped.
        fanout(
                job,
                ServiceInstrument::afterRequestExecution,
                InstrumentPoints.AFTER_REQUEST_EXECUTION,
                InstrumentPoints.BEFORE_REQUEST_EXECUTION);
    }

    @Override
    public void beforeActivity(final Job job) {
        fanout(
                job,
                ServiceInstrument::beforeActivity,
                InstrumentPoints.BEFORE_ACTIVITY,
                InstrumentPoints.BEFORE_REQUEST_EXECUTION);
    }

    @Override
    public void afterActivity(final Job job) {
        // Runs only if beforeActivity was recorded for this job.
        fanout(
                job,
                ServiceInstrument::afterActivity,
                InstrumentPoints.AFTER_ACTIVITY,
                InstrumentPoints.BEFORE_ACTIVITY);
    }

    /**
     * Written out by hand rather than through fanout, because this hook also receives out and the
     * failure. Its dependency extends the chain BEFORE_REQUEST_EXECUTION, BEFORE_ACTIVITY,
     * AFTER_ACTIVITY, ACTIVITY_COMPLETED.
     */
    @Override
    public void afterActivityComplete(final Job job, final Object out, final Throwable mainFailure) {
        LOG.error("=================== DEBUG: afterActivityComplete is called!");
        if (instruments.isEmpty()) {
            return;
        }

        //respect the dependency mechanism
        if (!InstrumentPointTracker.shouldInvoke(
                    job,
                    InstrumentPoints.ACTIVITY_COMPLETED,
                    InstrumentPoints.AFTER_ACTIVITY)) {
            return;
        }

        for (final ServiceInstrument instrument : instruments) {
            try {
                // Every delegate receives the same out and mainFailure objects that were passed
                // in.
                instrument.afterActivityComplete(job, out, mainFailure);
            } catch (Throwable e) {
                LOG.error(
                        "Instrumentation error in {}: {}", instrument.getClass(), instrument.getDebugInfo(e), e);
            }
        }
    }

    @Override
    public void requestSuspended(final Job job) {
        // Requires only BEFORE_REQUEST_EXECUTION, so a suspension can be recorded before any
        // activity hook has run.
        fanout(
                job,
                ServiceInstrument::requestSuspended,
                InstrumentPoints.REQUEST_SUSPENDED,
                InstrumentPoints.BEFORE_REQUEST_EXECUTION);
    }

    @Override
    public void requestResumed(final Job job) {
        // Needs a recorded suspension. Since recorded points are never removed, every later resume
        // of the same job also passes.
        fanout(
                job,
                ServiceInstrument::requestResumed,
                InstrumentPoints.REQUEST_RESUMED,
                InstrumentPoints.REQUEST_SUSPENDED);
    }

    @Override
    public String getDebugInfo(final Throwable t) {
        // getDebugInfo is only called when an exception is triggered in the instrument.
        // Since the exception should be handled in the fanout method, this method is unreachable.
        // The implementation of this method is irrelevant as a result.
        // Simply return an error message in case the method is somehow called to provide whatever
        // partial information we have to the developer.
        return "This should not have happened. Please reach out to https://support.example/help";
    }

    /**
     * Runs one hook on every delegate. An empty list returns before the tracker is touched, a
     * refused point runs no delegate, and an exception from one delegate is logged without
     * stopping the others.
     */
    private void fanout(
            final Job job,
            final BiConsumer<ServiceInstrument, Job> consumer,
            final InstrumentPoints currentPoint,
            final InstrumentPoints dependency) {
        if (instruments.isEmpty()) {
            return;
        }

        //respect the dependency mechanism
        if (!InstrumentPointTracker.shouldInvoke(job, currentPoint, dependency)) {
            return;
        }

        for (final ServiceInstrument instrument : instruments) {
            try {
                consumer.accept(instrument, job);
            } catch (Throwable e) {
                LOG.error(
                        "Instrumentation error in {}: {}",
                        instrument.getClass(),
                        instrument.getDebugInfo(e),
                        e);
            }
        }
    }
}

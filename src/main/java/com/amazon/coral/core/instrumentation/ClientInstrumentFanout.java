package com.amazon.coral.core.instrumentation;

import com.amazon.coral.service.Job;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An implementation of ClientInstrument that fans out to multiple delegate instruments.
 */
final class ClientInstrumentFanout implements ClientInstrument {
    private static final Logger LOG = LogManager.getLogger(ClientInstrumentFanout.class);

    // a sequence of delegate instruments to perform actions on.
    private final List<ClientInstrument> instruments;

    ClientInstrumentFanout(List<ClientInstrument> instruments) {
        this.instruments = Objects.requireNonNull(instruments, "instruments cannot be null");
    }

    @Override
    public void beforeCall(final Job job) {
        // BEFORE_CALL has no dependency, so it always passes the tracker and creates the job's
        // tracker if none exists yet.
        fanout(job, ClientInstrument::beforeCall, InstrumentPoints.BEFORE_CALL, null);
    }

    @Override
    public void afterCall(final Job job) {
        // Skipped unless BEFORE_CALL was already recorded for this job.
        fanout(
                job,
                ClientInstrument::afterCall,
                InstrumentPoints.AFTER_CALL,
                InstrumentPoints.BEFORE_CALL);
    }

    @Override
    public void beforeHttpRequestCreation(final Job job) {
        // Same dependency as afterCall: runs only once BEFORE_CALL has been recorded.
        fanout(
                job,
                ClientInstrument::beforeHttpRequestCreation,
                InstrumentPoints.BEFORE_HTTP_REQUEST_CREATED,
                InstrumentPoints.BEFORE_CALL);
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
     * Runs one hook on every delegate, in list order. Returns early when there are no delegates,
     * or when the tracker refuses this point for the job.
     */
    private void fanout(
            final Job job,
            final BiConsumer<ClientInstrument, Job> consumer,
            final InstrumentPoints currentPoint,
            final InstrumentPoints dependency) {
        // With no delegates, the tracker is never consulted, so nothing is recorded on the job.
        if (instruments.isEmpty()) {
            return;
        }

        //respect the dependency mechanism
        if (!InstrumentPointTracker.shouldInvoke(job, currentPoint, dependency)) {
            return;
        }

        for (final ClientInstrument instrument : instruments) {
            try {
                // A delegate that throws is logged with its own debug info, and the loop goes on
                // to the remaining delegates.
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

/*
 * Checks the Availability:Critical level that AvailabilityMetricHandler records after a job. A
 * success records 100 and a service failure 0, while a failure whose class carries a BsfError of
 * type BadArgs also records 100, as the caller's error.
 */
package com.amazon.coral.client;

import static org.junit.Assert.assertEquals;

import com.amazon.coral.annotation.BsfError;
import com.amazon.coral.annotation.BsfErrorType;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.RequestImpl;

import org.junit.Test;

public class AvailabilityMetricHandlerTest {

    @BsfError(BsfErrorType.BadArgs)
    private static final class BadInput extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Runs only the handler's after step on a fresh job with the given failure (null for success)
     * and reads the last level recorded under that name.
     */
    private static double availability(Throwable failure) {
        RecordingMetrics metrics = new RecordingMetrics();
        Job job = new JobImpl(new RequestImpl(metrics));
        job.setFailure(failure);
        new AvailabilityMetricHandler().after(job);
        return metrics.levels.get("Availability:Critical");
    }

    @Test
    public void successIs100FailureIs0AndTheCallersErrorIs100() {
        assertEquals(100, availability(null), 0);
        assertEquals(0, availability(new ServiceFailure(new IllegalStateException())), 0);
        assertEquals(100, availability(new BadInput()), 0);
    }
}

package com.amazon.coral.client;

import static org.junit.Assert.assertEquals;

import com.amazon.coral.annotation.BsfError;
import com.amazon.coral.annotation.BsfErrorType;
import com.amazon.coral.metrics.Group;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.helper.Dimension;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.RequestImpl;

import java.util.HashMap;
import java.util.Map;

import javax.measure.unit.Unit;

import org.junit.Test;

public class AvailabilityMetricHandlerTest {

    /**
     * Keeps the last level of each name.
     */
    private static final class LevelMetrics extends Metrics {
        final Map<String, Double> levels = new HashMap<>();

        @Override
        public Metrics newMetrics(Group group) {
            return this;
        }

        @Override
        public void addCount(String name, double value, Unit<?> unit, int samples) {
        }

        @Override
        public void addTime(String name, double value, Unit<?> unit) {
        }

        @Override
        public void addLevel(String name, double value, Unit<?> unit, int samples) {
            levels.put(name, value);
        }

        @Override
        public void addMetric(String name, double value, Unit<?> unit, Dimension... dimensions) {
        }

        @Override
        public void close() {
        }
    }

    @BsfError(BsfErrorType.BadArgs)
    private static final class BadInput extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    private static double availability(Throwable failure) {
        LevelMetrics metrics = new LevelMetrics();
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

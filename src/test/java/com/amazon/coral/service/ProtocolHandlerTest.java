/*
 * Checks ProtocolHandler.claim through a subclass that claims every job in before. The job's
 * metrics are a stub that returns itself for any group and records each count as "name=value", so
 * the tests see exactly which counts a claim adds. A named handler marks the job, counts
 * protocol_<name> once and sets the CORAL_PROTOCOL attribute. A handler with a null name only
 * marks the job.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.coral.metrics.Group;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.helper.Dimension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.measure.unit.Unit;

import org.junit.Test;

public class ProtocolHandlerTest {
    private final List<String> counts = new ArrayList<>();
    /**
     * JUnit 4 builds a new test instance per test method, so each test starts with a fresh job and
     * an empty counts list.
     */
    private final Job job = new JobImpl(new RequestImpl(new Metrics() {
        @Override
        public Metrics newMetrics(final Group group) {
            // Returning this sends counts from any child group into the same list.
            return this;
        }

        @Override
        public void addCount(final String name, final double value, final Unit<?> unit, final int samples) {
            // The value is a double, which is why the expected entry reads "protocol_rpc=1.0".
            counts.add(name + "=" + value);
        }

        @Override
        public void addTime(final String name, final double value, final Unit<?> unit) {
        }

        @Override
        public void addLevel(final String name, final double value, final Unit<?> unit, final int samples) {
        }

        @Override
        public void addMetric(final String name, final double value, final Unit<?> unit, final Dimension... dimensions) {
        }

        @Override
        public void close() {
        }
    }));

    /** A protocol handler that claims every job it sees. */
    private static final class Claiming extends ProtocolHandler {
        Claiming(final String name) {
            super(name);
        }

        @Override
        public void before(final Job j) {
            claim(j);
        }

        @Override
        public void after(final Job j) {
        }
    }

    @Test
    public void claimMarksTheJobCountsAndNamesTheProtocol() {
        Claiming rpc = new Claiming("rpc");
        assertFalse(ProtocolHandler.isJobClaimed(job));
        rpc.before(job);
        assertTrue(ProtocolHandler.isJobClaimed(job));
        assertTrue(rpc.isClaimedByThis(job));
        // The job is claimed, yet a second handler with another name does not own that claim.
        assertFalse(new Claiming("other").isClaimedByThis(job));
        assertEquals(Collections.singletonList("protocol_rpc=1.0"), counts);
        assertEquals("rpc", job.getAttribute(ServiceConstant.CORAL_PROTOCOL));
    }

    @Test
    public void unnamedHandlerClaimsWithoutCountOrProtocol() {
        // A null name still claims the job, but no count is recorded and no protocol attribute is
        // set.
        new Claiming(null).before(job);
        assertTrue(ProtocolHandler.isJobClaimed(job));
        assertTrue(counts.isEmpty());
        assertNull(job.getAttribute(ServiceConstant.CORAL_PROTOCOL));
    }
}

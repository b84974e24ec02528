/*
 * Checks the hooks of the service instrument that InstrumentUtil builds, as recorded in the static
 * CALLS list of the TestInstrumentFactory provider. Because the list is static, each test clears
 * it first.
 */
package com.amazon.coral.core.instrumentation;

import static org.junit.Assert.assertEquals;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.LosslessConfigHandler;
import com.amazon.coral.service.RequestImpl;
import com.amazon.coral.service.ServiceInstrumentationHandler;

import java.util.Arrays;

import org.junit.Test;

public class InstrumentUtilTest {

    @Test
    public void callsRegisteredServiceInstrumentOnlyAfterItsDependency() {
        TestInstrumentFactory.CALLS.clear();
        Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        ServiceInstrument instrument = InstrumentUtil.getServiceInstrument();
        // The first afterRequestExecution comes before any beforeRequestExecution and leaves no
        // entry. beforeActivity, which throws in the test instrument, adds nothing, and its
        // exception does not reach the test. Only the before/after pair is recorded.
        instrument.afterRequestExecution(job);
        instrument.beforeRequestExecution(job);
        instrument.beforeActivity(job);
        instrument.afterRequestExecution(job);
        assertEquals(Arrays.asList("beforeRequestExecution", "afterRequestExecution"), TestInstrumentFactory.CALLS);
    }

    @Test
    public void handlerFirstInAChainCallsTheInstrumentsBeforeAndAfterTheJob() throws Exception {
        TestInstrumentFactory.CALLS.clear();
        Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        // With ServiceInstrumentationHandler first in the chain, running the job once must produce
        // exactly one before entry and one after entry; get waits for the job to finish.
        new ChainOrchestrator(Arrays.asList(new ServiceInstrumentationHandler(), new LosslessConfigHandler()))
                .enqueue(job).get();
        assertEquals(Arrays.asList("beforeRequestExecution", "afterRequestExecution"), TestInstrumentFactory.CALLS);
    }
}

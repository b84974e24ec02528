package com.amazon.coral.service;

import com.amazon.coral.core.instrumentation.InstrumentPoint;
import com.amazon.coral.core.instrumentation.InstrumentPoints;
import com.amazon.coral.core.instrumentation.InstrumentUtil;

/**
 * A handler that calls the registered service instruments before and after each request; a
 * service puts it first in its chain.
 */
@InstrumentPoint({InstrumentPoints.BEFORE_REQUEST_EXECUTION, InstrumentPoints.AFTER_REQUEST_EXECUTION})
public class ServiceInstrumentationHandler extends AbstractHandler {

    @Override
    public void before(final Job job) throws Throwable {
        InstrumentUtil.getServiceInstrument().beforeRequestExecution(job);
    }

    @Override
    public void after(final Job job) throws Throwable {
        InstrumentUtil.getServiceInstrument().afterRequestExecution(job);
    }
}

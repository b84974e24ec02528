package com.amazon.coral.core.instrumentation;

import com.amazon.coral.service.Job;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A service instrument provider registered through META-INF/services in test resources; its instrument logs
 * the hooks it is called for, and throws from {@code beforeActivity}.
 */
public class TestInstrumentFactory implements ServiceInstrumentProvider {
    static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    @Override
    public ServiceInstrument newServiceInstrument() {
        return new ServiceInstrument() {
            @Override
            public void beforeRequestExecution(final Job job) {
                CALLS.add("beforeRequestExecution");
            }

            @Override
            public void afterRequestExecution(final Job job) {
                CALLS.add("afterRequestExecution");
            }

            @Override
            public void beforeActivity(final Job job) {
                throw new IllegalStateException("instrument failure");
            }

            @Override
            public String getDebugInfo(final Throwable e) {
                return e.getMessage();
            }
        };
    }

    /** Registered as well, but on no allow list, so its instrument must never be called. */
    public static class Unlisted extends TestInstrumentFactory {
    }
}

package com.amazon.coral.core.instrumentation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class InstrumentPointsRuntimeVerifierTest {

    @Test
    public void namesPointsWhoseLoadableClassLacksTheAnnotation() {
        Set<InstrumentPoints> missing = InstrumentPointsRuntimeVerifier.missingInstrumentationPoints();
        // com.amazon.coral.service.DelayedContinuation (a test class) has no annotation.
        assertTrue(missing.contains(InstrumentPoints.REQUEST_SUSPENDED));
        // None of the classes named for this point can be loaded here.
        assertFalse(missing.contains(InstrumentPoints.REQUEST_RESUMED));
    }
}

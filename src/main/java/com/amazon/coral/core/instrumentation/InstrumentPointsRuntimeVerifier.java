package com.amazon.coral.core.instrumentation;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A set of runtime verifications for the provided InstrumentPoints.
 */
public final class InstrumentPointsRuntimeVerifier {
    private static final Logger LOG = LogManager.getLogger(InstrumentPointsRuntimeVerifier.class);

    private InstrumentPointsRuntimeVerifier() {

    }

    /**
     * Checks which InstrumentPoints do not exist in their respective intercepting classes.
     * @return a Set of missing InstrumentPoints.
     */
    public static Set<InstrumentPoints> missingInstrumentationPoints() {
        // EnumSet drops duplicates when several classes report the same point, and it keeps
        // results in declaration order.
        final Set<InstrumentPoints> missing = EnumSet.noneOf(InstrumentPoints.class);

        for (final InstrumentPoints instrumentPoint : EnumSet.allOf(InstrumentPoints.class)) {
            //since an InstrumentPoint depends on at least one class, allowing multiple
            //classes depend on it allows semantic flexibility. Each intercepting class should,
            //basically, be an alias for the instrumentPoint. Once one fails, it's missing.
            for (final String className : instrumentPoint.getInterceptionClasses()) {
                final Class<?> clazz;
                try {
                    // Passing false loads the class without running its static initialisers; only
                    // its annotation is read.
                    clazz = Class.forName(
                            className,
                            false,
                            InstrumentPointsRuntimeVerifier.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    LOG.debug("{} class not found at runtime for service instrument point verification", className);
                    // An absent class does not count as missing. Only a loadable class without the
                    // point does.
                    continue;
                }

                // This works because InstrumentPoint has RUNTIME retention. An unannotated class
                // yields null.
                final InstrumentPoint annotation = clazz.getAnnotation(InstrumentPoint.class);
                if (annotation == null || !Arrays.asList(annotation.value()).contains(instrumentPoint)) {
                    LOG.warn("{} class does not have instrumentation point {}", className, instrumentPoint);
                    missing.add(instrumentPoint);
                }
            }
        }

        return missing;
    }
}

package com.amazon.coral.monitoring;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.util.CoralThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs registered emitters once a minute: each period, every emitter writes into one fresh
 * metrics instance from the metrics source, which is closed afterwards. The source records
 * nothing until the application sets one.
 */
public final class PeriodicMetrics {
    private static final Logger log = LogManager.getLogger(PeriodicMetrics.class);
    private static final long PERIOD_SECONDS = 60;

    private static final List<Consumer<Metrics>> EMITTERS = new CopyOnWriteArrayList<>();
    private static volatile Supplier<Metrics> source = () -> NullMetricsFactory.Default.get().newMetrics();

    static {
        Executors.newSingleThreadScheduledExecutor(new CoralThreadFactory("periodic-metrics", true))
                .scheduleAtFixedRate(PeriodicMetrics::emit, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private PeriodicMetrics() {
    }

    public static void register(Consumer<Metrics> emitter) {
        EMITTERS.add(emitter);
    }

    /**
     * Sets where the periodic metrics go.
     */
    public static void setMetricsSource(Supplier<Metrics> metricsSource) {
        source = metricsSource;
    }

    static void emit() {
        Metrics metrics = source.get();
        try {
            for (Consumer<Metrics> emitter : EMITTERS) {
                try {
                    emitter.accept(metrics);
                } catch (RuntimeException e) {
                    log.warn("A periodic metrics emitter failed", e);
                }
            }
        } finally {
            metrics.close();
        }
    }
}

package com.amazon.coral.client;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.service.Constant;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.measure.unit.Unit;

/**
 * Collects various metrics and emits them namespaced by the service name.
 */

final class ClientStatistics {
    static final Constant<ClientStatistics> CLIENT_STATISTICS = new Constant<>(ClientStatistics.class,
            "Client statistics");

    /**
     * An Average counter packs two values into one long. The high 32 bits hold the sample count
     * and the low 32 bits hold the sum as an unsigned int. For example, 3 samples summing to 10
     * give (3 << 32) | 10.
     */
    private static final long COUNT_SHIFT = 32;
    // amount to increase the count portion of the counter
    private static final long PLUS_ONE_COUNT = 1L << COUNT_SHIFT;
    // mask for the count portion of the counter
    private static final long COUNT_MASK = -1L << COUNT_SHIFT;

    private final ConcurrentMap<String, Counter> counters = new ConcurrentHashMap<>();
    private final String service;

    ClientStatistics(String service) {
        this.service = service;
    }

    void addCount(String name, int value, Unit<?> unit) {
        Counter counter = getCounter(Type.Count, name, unit);
        // A name first registered with one type cannot later be used with the other type. That
        // throws.
        validateType(counter, Type.Count);
        // Update generation. Publish count when generation has changed.
        counter.gen++;
        // Holds the running total since the last emit. emit resets it to 0.
        counter.addAndGet(value);
    }

    void addAverage(String name, int value, Unit<?> unit) {
        Counter counter = getCounter(Type.Average, name, unit);
        validateType(counter, Type.Average);
        addAverage(counter, value);
    }

    private Counter getCounter(Type type, String name, Unit<?> unit) {
        Counter v = counters.get(name);
        if (v == null) {
            // A plain get first keeps the common hit path off computeIfAbsent.
            v = counters.computeIfAbsent(name, _name -> new Counter(type, unit));
        }
        return v;
    }

    private static void validateType(Counter counter, Type type) {
        if (counter.type != type) {
            throw new IllegalArgumentException("");
        }
    }

    private static void addAverage(final Counter c, int value) {
        long record;
        long updated;
        do {
            record = c.get();
            // Adding 1 << 32 to the masked high half increments the sample count without touching
            // the sum.
            long count = (record & COUNT_MASK) + PLUS_ONE_COUNT;
            final int old = sum(record);
            final int sum = old + value;

            // ignores overflow, just return
            if (((value ^ sum) & (old ^ sum)) < 0) {
                return;
            }

            // toUnsignedLong keeps a negative sum from sign-extending into the count bits. For
            // example, a sum of -1 becomes 0x00000000FFFFFFFF.
            updated = count | Integer.toUnsignedLong(sum);
        } while (!c.compareAndSet(record, updated));
    }

    private static int count(long l) {
        return (int) (l >>> COUNT_SHIFT);
    }

    private static int sum(long l) {
        return (int) l;
    }

    void emit(Metrics metrics) {
        for (Iterator<Map.Entry<String, Counter>> it = counters.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Counter> entry = it.next();
            Counter v = entry.getValue();
            // Reading and resetting happen in one atomic step, so adds that run concurrently land
            // in the next period.
            final long record = v.getAndSet(0);

            if (v.type == Type.Count) {
                if (v.lastGen == v.gen) {
                    // the counter was not updated since the last publish. delete it.
                    it.remove();
                } else {
                    // emit count
                    v.lastGen = v.gen;
                    // A total of 0 is still emitted when the counter was touched, for example when
                    // adds cancel out.
                    metrics.addCount(service + ":" + entry.getKey(), record, v.unit);
                }
            } else {
                // The average is sum / count. For example, a sum of 10 over 4 samples gives 2.5.
                final int count = count(record);

                if (count <= 0) {
                    // no samples since the last publish. delete it.
                    it.remove();
                } else {
                    // emit count and average
                    metrics.addLevel(service + ":" + entry.getKey(), ((double) sum(record)) / count, v.unit, count);
                }
            }
        }
    }

    /**
     * The long value is either a plain running total (Count) or a packed count and sum record
     * (Average).
     */
    static class Counter extends AtomicLong {
        // general goal of these two counters is just to detect change.
        // published when they're different. not going for precision here.
        // used for Type.Count
        int gen = 0;
        int lastGen = 0;
        final Type type;
        final Unit<?> unit;

        Counter(final Type type, final Unit<?> unit) {
            this.type = type;
            this.unit = unit;
        }
    }

    private enum Type {
        Count, Average
    }
}

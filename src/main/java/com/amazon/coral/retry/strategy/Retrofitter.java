package com.amazon.coral.retry.strategy;

import com.amazon.coral.retry.RetryStrategy;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Decides how retry strategies are brought onto the standard strategy: which services take part
 * in a roll-out, which strategies are standard or custom, and the standard strategy that shadows
 * a non-standard one. Every method accepts null.
 */
public final class Retrofitter {
    /**
     * Services left out of roll-outs that exclude allow-listed services: a comma-separated list in
     * this system property.
     */
    static final String ALLOW_LIST_PROPERTY = "com.amazon.coral.retry.allowList";

    private Retrofitter() {
    }

    /**
     * @param fraction the share of services in the roll-out, 0 to 1
     * @param serviceName the service, or null when unknown
     * @return whether the service falls in the roll-out; an unknown service only at 1
     */
    public static boolean checkThreshold(double fraction, String serviceName) {
        if (serviceName == null) {
            return fraction >= 1.0;
        }
        return Math.floorMod(serviceName.hashCode(), 10_000) < fraction * 10_000;
    }

    public static boolean isServiceAllowListed(String serviceName) {
        String list = System.getProperty(ALLOW_LIST_PROPERTY);
        List<String> names = list == null ? Collections.emptyList() : Arrays.asList(list.split("\\s*,\\s*"));
        return serviceName != null && names.contains(serviceName);
    }

    /**
     * @return the standard form of the strategy: the strategy itself when standard, else null
     */
    public static RetryStrategy<?> retrofit(RetryStrategy<?> retryStrategy) {
        return isStandardized(retryStrategy) ? retryStrategy : null;
    }

    /**
     * @return a standard strategy that retries any exception within the standard bounds, to run
     *     beside a non-standard strategy; null for a standard strategy or null
     */
    public static RetryStrategy<?> shadow(RetryStrategy<?> retryStrategy) {
        if (retryStrategy == null || isStandardized(retryStrategy)) {
            return null;
        }
        return new StandardRetryStrategyBuilder().retryOn(Collections.singletonList(Exception.class)).build();
    }

    public static boolean isStandardized(RetryStrategy<?> retryStrategy) {
        return retryStrategy instanceof StandardRetryStrategy;
    }

    /**
     * @return true for a strategy that is neither standard nor one of the framework's own
     */
    public static boolean isCustom(RetryStrategy<?> retryStrategy) {
        return retryStrategy != null && !isStandardized(retryStrategy)
                && !retryStrategy.getClass().getName().startsWith("com.amazon.coral.");
    }

    public static void setEnableThrottleBucket(RetryStrategy<?> retryStrategy, boolean enabled) {
        if (isStandardized(retryStrategy)) {
            ((StandardRetryStrategy) retryStrategy).setEnableThrottleBucket(enabled);
        }
    }
}

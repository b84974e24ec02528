/*
 * Chooses, per attachment, the retry strategy a client uses and an optional shadow strategy, based
 * on Retrofitter flags worked out once when the class loads. Static initialization resolves the
 * default service name, using null when it cannot be found, and checks thresholds against it. The
 * constructor may swap the given strategy for a retrofitted one, and keeps a shadow only when the
 * shadow is standardized and the active strategy is not.
 */
package com.amazon.coral.client;

import com.amazon.coral.model.Model;
import com.amazon.coral.retry.RetryStrategy;
import com.amazon.coral.retry.strategy.Retrofitter;
import com.amazon.coral.service.CallAttachment;
import com.amazon.coral.service.ServiceHelper;

class RetryAttachment implements CallAttachment {

    private static final Model.Id UNKNOWN_SERVICE = new Model.Id("UnknownService", "com.amazon.coral.service#");
    private static final Model.Id DEFAULT_SERVICE = getDefaultService();

    /**
     * Any Throwable from the service lookup maps to UNKNOWN_SERVICE, so class initialization does
     * not fail on it.
     */
    private static Model.Id getDefaultService() {
        try {
            return ServiceHelper.getDefaultService().getId();
        } catch (Throwable e) {
            return UNKNOWN_SERVICE;
        }
    }

    private static final String SERVICE_NAME;

    static {
        // Both a null id and the unknown marker leave SERVICE_NAME null, and the threshold checks
        // below receive that null.
        SERVICE_NAME =
                DEFAULT_SERVICE != null && !DEFAULT_SERVICE.equals(UNKNOWN_SERVICE) ?
                        DEFAULT_SERVICE.getName() : null;
    }

    private static final boolean SHOULD_RETROFIT_STANDARD =
            Retrofitter.checkThreshold(1.0, SERVICE_NAME);

    private static final boolean SHOULD_SHADOW_STANDARD =
            Retrofitter.checkThreshold(1.0, SERVICE_NAME);

    private static final boolean SHOULD_RETROFIT_CUSTOM =
            Retrofitter.checkThreshold(1.0, SERVICE_NAME);

    private static final boolean SHOULD_SHADOW_CUSTOM =
            Retrofitter.checkThreshold(1.0, SERVICE_NAME);

    /**
     * Unlike the four flags above, this one uses threshold 0.01 and is also forced off for
     * allow-listed services.
     */
    private static final boolean SHOULD_ENABLE_THROTTLE_BUCKET =
            Retrofitter.checkThreshold(0.01, SERVICE_NAME) 
            && !Retrofitter.isServiceAllowListed(SERVICE_NAME);

    private final RetryStrategy<?> retryStrategy;
    private final RetryStrategy<?> shadow;

    public RetryAttachment(RetryStrategy<?> retryStrategy) {
        RetryStrategy<?> retrofitRetryStrategy =
                shouldRetrofit(retryStrategy) ? Retrofitter.retrofit(retryStrategy) : null;
        RetryStrategy<?> shadowRetryStrategy =
                shouldShadow(retryStrategy) ? Retrofitter.shadow(retryStrategy) : null;

        // The retrofitted strategy replaces the original only when Retrofitter reports it
        // standardized, and the throttle bucket is set only on that strategy.
        boolean isStandardized = Retrofitter.isStandardized(retrofitRetryStrategy);
        if (isStandardized) {
            Retrofitter.setEnableThrottleBucket(retrofitRetryStrategy, SHOULD_ENABLE_THROTTLE_BUCKET);
        }

        this.retryStrategy = isStandardized ? retrofitRetryStrategy : retryStrategy;
        // When the active strategy is standardized no shadow is kept even if one was built, so a
        // successful retrofit leaves getShadowRetryStrategy returning null.
        shadow =
                Retrofitter.isStandardized(shadowRetryStrategy) &&
                !Retrofitter.isStandardized(this.retryStrategy) ?
                        shadowRetryStrategy : null;
    }

    public RetryStrategy<?> getRetryStrategy() {
        return retryStrategy;
    }

    RetryStrategy<?> getShadowRetryStrategy() {
        return shadow;
    }

    /**
     * Public and static so that RetryStats classifies a strategy with the same flags this class
     * uses.
     */
    public static boolean shouldRetrofit(RetryStrategy<?> retryStrategy) {
        return Retrofitter.isCustom(retryStrategy) ?
                SHOULD_RETROFIT_CUSTOM : SHOULD_RETROFIT_STANDARD;
    }

    private static boolean shouldShadow(RetryStrategy<?> retryStrategy) {
        return Retrofitter.isCustom(retryStrategy) ?
                SHOULD_SHADOW_CUSTOM : SHOULD_SHADOW_STANDARD;
    }

}

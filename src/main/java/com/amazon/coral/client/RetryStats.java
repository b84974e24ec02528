/*
 * Adds counters to ClientStatistics that describe what kind of retry strategy a call uses and how
 * retrofitting turned out. retryStrategyStats counts the strategy's kind and its retrofit outcome,
 * and retryStats counts a Retry and splits it by whether a shadow strategy exists. Both return
 * without doing anything when stats is null, and every counter is added with value 1 and Unit.ONE.
 */
package com.amazon.coral.client;

import com.amazon.coral.retry.RetryStrategy;
import com.amazon.coral.retry.strategy.Retrofitter;

import javax.measure.unit.Unit;

final class RetryStats {

    /**
     * Retry strategy statistics: categorizes the usages of RetryStrategy.
     *
     * WithRetryStrategy-->Legacy,Standard,Custom
     * WithoutRetryStrategy
     * RetrofitSuccess, RetrofitFailure, RetrofitManual, RetrofitShadowV2
     */
    static void retryStrategyStats(ClientStatistics stats, RetryStrategy<?> retryStrategy, RetryStrategy<?> shadowStrategy) {
        if (stats == null) {
            return;
        }

        if (retryStrategy != null) {
            stats.addCount("WithRetryStrategy", 1, Unit.ONE);
            // Kinds are tested in the order standardized, custom, legacy, so a strategy is counted
            // under exactly one of the three.
            if (Retrofitter.isStandardized(retryStrategy)) {
                stats.addCount("StandardRetryStrategy", 1,  Unit.ONE);
            } else if (Retrofitter.isCustom(retryStrategy)) {
                stats.addCount("CustomRetryStrategy", 1,  Unit.ONE);
            } else {
                stats.addCount("LegacyRetryStrategy", 1,  Unit.ONE);
            }
            // When a retrofit was expected, a standardized strategy counts as RetrofitSuccess and
            // any other as RetrofitFailure; with retrofit off, a standardized strategy counts as
            // RetrofitManual.
            if (RetryAttachment.shouldRetrofit(retryStrategy)) {
                if (Retrofitter.isStandardized(retryStrategy)) {
                    stats.addCount("RetrofitSuccess", 1,  Unit.ONE);
                }
                else {
                    stats.addCount("RetrofitFailure", 1,  Unit.ONE);
                }
            }
            else if (Retrofitter.isStandardized(retryStrategy)) {
                stats.addCount("RetrofitManual", 1,  Unit.ONE);
            }
            if (shadowStrategy !=null) {
                stats.addCount("RetrofitShadowV2", 1,  Unit.ONE);
            }
        } else {
            // A null strategy counts only WithoutRetryStrategy, and no retrofit or shadow counter
            // is touched.
            stats.addCount("WithoutRetryStrategy", 1, Unit.ONE);
        }
    }

    /**
     * Counter names join the kind and the suffix, for example "StandardRetry:WithShadow".
     */
    private static void retryStatsAux(ClientStatistics stats, RetryStrategy<?> retryStrategy, RetryStrategy<?> shadowStrategy, String suffix) {
        if (Retrofitter.isStandardized(retryStrategy)) {
            stats.addCount("StandardRetry" + suffix, 1, Unit.ONE);
        }
        else if (Retrofitter.isCustom(retryStrategy)) {
            stats.addCount("CustomRetry" + suffix, 1, Unit.ONE);
        }
        else {
            stats.addCount("LegacyRetry" + suffix, 1, Unit.ONE);
        }
    }

    static void retryStats(ClientStatistics stats, RetryStrategy<?> retryStrategy, RetryStrategy<?> shadowStrategy) {
        if (stats == null) {
	        return;
        }

	    stats.addCount("Retry", 1,  Unit.ONE);
        if (shadowStrategy != null) {
            retryStatsAux(stats, retryStrategy, shadowStrategy, ":WithShadow");
        }
        else {
            retryStatsAux(stats, retryStrategy, shadowStrategy, ":WithoutShadow");
        }
    }
}

/*
 * Checks the helpers that keep values on a job or its request: IdentityHelper and
 * LoadSheddingConfig. Each value is read back and must be the same instance that was made or
 * stored.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.amazon.coral.metrics.NullMetricsFactory;

import java.time.Duration;

import org.junit.Test;

public class JobAttributeHelpersTest {
    private final Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));

    @Test
    public void identityIsMadeOnceAndKeptOnTheRequest() {
        // The first get makes an identity and stores it on the request, so reading through the
        // request returns that same object.
        Identity made = IdentityHelper.getIdentity(job);
        assertSame(made, IdentityHelper.getIdentity(job.getRequest()));

        Identity given = new Identity();
        IdentityHelper.setIdentity(job, given);
        assertSame(given, job.getRequest().getAttribute(IdentityHelper.IDENTITY));
    }

    @Test
    public void loadSheddingConfigIsStoredOnTheJob() {
        // Nothing is stored on a fresh job, so the lookup is empty rather than null or a default.
        assertFalse(LoadSheddingConfig.getLoadSheddingConfig(job).isPresent());
        LoadSheddingConfig config = LoadSheddingConfig.builder().responseDelay(Duration.ofMillis(5)).build();
        LoadSheddingConfig.setLoadSheddingConfig(job, config);
        assertSame(config, LoadSheddingConfig.getLoadSheddingConfig(job).get());
    }
}

/*
 * Tests for AsyncRetry.runWithRetries, which calls the attempt supplier, asks the strategy for a
 * delay after each failure and schedules the next attempt on the shared timer. The strategy gets
 * the start time, the count of failed attempts, the exception and the context passed last. A
 * result of -1 ends the retries and fails the returned future with the attempt's exception.
 */
package com.amazon.coral.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Timer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class AsyncRetryTest {
    /**
     * A daemon timer, so a leftover task cannot keep the JVM alive; it is cancelled after each
     * test.
     */
    private final Timer timer = new Timer(true);

    @After
    public void stopTimer() {
        timer.cancel();
    }

    @Test
    public void retriesUntilTheStrategyGivenTheContextAnswersMinusOne() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        IllegalStateException failure = new IllegalStateException("down");
        CompletableFuture<String> result = AsyncRetry.runWithRetries(() -> {
            attempts.incrementAndGet();
            return CompletableFuture.failedFuture(failure);
        }, timer, (start, failed, e, maxAttempts) -> failed < maxAttempts ? 10 : -1, 3);
        try {
            result.get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException expected) {
            assertSame(failure, expected.getCause());
        }
        assertEquals(3, attempts.get());
    }

    @Test
    public void aSuccessfulAttemptEndsTheRetries() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        CompletableFuture<String> result = AsyncRetry.runWithRetries(() -> attempts.incrementAndGet() < 2
                ? CompletableFuture.failedFuture(new IllegalStateException("down"))
                : CompletableFuture.completedFuture("ok"), timer, (start, failed, e, context) -> 10, null);
        assertEquals("ok", result.get(5, TimeUnit.SECONDS));
        assertEquals(2, attempts.get());
    }
}

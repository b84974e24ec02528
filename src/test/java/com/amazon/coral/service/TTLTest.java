/*
 * Checks TTL: the time left falls after construction, getLength reports the configured length, and
 * time left is clamped at zero.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TTLTest {

    @Test
    public void timeLeftShrinksAndNeverGoesNegative() throws InterruptedException {
        TTL ttl = new TTL(10_000);
        long first = ttl.getTimeLeft();
        Thread.sleep(5);
        assertTrue(ttl.getTimeLeft() < first);
        assertEquals(10_000, ttl.getLength());

        // The start is set one second back on the System.nanoTime clock, and a time left of 0 is
        // expected rather than a negative number.
        long startedASecondAgo = System.nanoTime() - TimeUnit.SECONDS.toNanos(1);
        assertEquals(0, new TTL(startedASecondAgo, 500).getTimeLeft());
    }
}

package com.amazon.coral.service;

/**
 * A class named by an instrument point but without the {@code InstrumentPoint} annotation.
 */
public class DelayedContinuation {
}

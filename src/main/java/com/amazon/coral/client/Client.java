package com.amazon.coral.client;

/**
 * An interface used to tag client instances.
 */
public interface Client {
}

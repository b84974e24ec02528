package com.amazon.coral.service;

/**
 * Something attached to a {@link Call} that changes how it is made (retries, a timeout, ...).
 */
public interface CallAttachment {
}

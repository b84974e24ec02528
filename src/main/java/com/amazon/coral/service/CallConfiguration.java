package com.amazon.coral.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachments of a {@link Call}, one per attachment class.
 */
public class CallConfiguration {
    private final Map<Class<?>, CallAttachment> attachments = new ConcurrentHashMap<>();

    /**
     * Adds the attachment, replacing one of the same class.
     */
    public void addAttachment(CallAttachment attachment) {
        attachments.put(attachment.getClass(), attachment);
    }

    /**
     * @return the attachment of exactly this class, or null
     */
    public <T extends CallAttachment> T getAttachment(Class<T> type) {
        return type.cast(attachments.get(type));
    }
}

package com.amazon.coral.client;

import com.amazon.coral.service.CallAttachment;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.ThreadContext;

/**
 * An attachment to store the thread context from the thread that
 * created the call.
 */
public class ThreadContextAttachment implements CallAttachment {

    /**
     * Captured once, at construction, on the thread that creates the attachment.
     */
    private final Map<String, String> threadContext = safeGetThreadContext();

    /**
     * @return a map containing the current thread context.
     */
    public static Map<String, String> safeGetThreadContext() {
        // the default Log4j ThreadContext.getContext() method returns a mutable snapshot of the context
        return Optional.ofNullable(ThreadContext.getContext()).orElse(Collections.emptyMap());
    }

    /**
     * @return a map containing the thread context captured when this attachment was created.
     */
    public Map<String, String> getThreadContext() {
        return threadContext;
    }

}

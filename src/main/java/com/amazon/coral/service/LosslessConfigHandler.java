package com.amazon.coral.service;

/**
 * A handler that stores on each {@link Job} whether unmodelled data of the incoming request
 * should be preserved during deserialization.
 */
public class LosslessConfigHandler extends AbstractHandler {
    /**
     * The actual Boolean value stored on a {@link Job} to control the lossless attribute.
     */
    public static Constant<Boolean> LOSSLESS_CONFIG = new Constant<>(Boolean.class, "LOSSLESS_CONFIG");
    /**
     * The same value is stored on every job; the default constructor uses true.
     */
    private final boolean lossless;

    public LosslessConfigHandler() {
        this(true);
    }

    /**
     * Instead of using this constructor, we recommend using the default constructor for this handler.
     */
    public LosslessConfigHandler(final boolean lossless) {
        this.lossless = lossless;
    }

    @Override
    public void before(final Job job) throws Throwable {
        // Overwrites any value already on the job.
        job.setAttribute(LOSSLESS_CONFIG, this.lossless);
    }
}

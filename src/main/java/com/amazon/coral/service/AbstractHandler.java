package com.amazon.coral.service;

/**
 * An abstract base-class for {@link Handler}. It is helpful when a subclass simply overrides {@link #before(Job)}.
 * 
 */
public abstract class AbstractHandler implements Handler {

    /**
     * Both hooks do nothing, so a subclass overrides only the phase it needs.
     */
    @Override
    public void before(Job job) throws Throwable { }

    @Override
    public void after(Job job) throws Throwable { }

}

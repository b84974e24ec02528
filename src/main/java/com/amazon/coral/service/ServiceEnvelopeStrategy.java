package com.amazon.coral.service;

public abstract class ServiceEnvelopeStrategy extends AbstractEnvelopeStrategy {
    /**
     * Key under which a strategy instance is stored.
     */
    public final static Constant<ServiceEnvelopeStrategy> INSTANCE = new Constant<ServiceEnvelopeStrategy>(
        ServiceEnvelopeStrategy.class, "Envelope strategy");

    /**
     * Create a ServiceEnvelopeStrategy with the given {@code IncomingEnvelopeFactory} that
     * will be used to perform the transmute.
     */
    protected ServiceEnvelopeStrategy(final IncomingEnvelopeFactory factory) {
        // A null factory throws IllegalArgumentException.
        super(factory);
    }
}

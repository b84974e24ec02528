package com.amazon.coral.service;

/**
 * Utility class for working with {@link com.amazon.coral.service.Identity}
 * constants on {@link Job} or {@link Request} instances.
 */
public abstract class IdentityHelper {

    /**
     * Coral provides an implicit constant to store an Identity instance as reported by the underlying protocol.
     * Protocols will ensure that the Identity has been groomed appropriately such that it can
     * be directly used for resolving custom functionality.
     */
    public static final Constant<Identity> IDENTITY = new Constant<Identity>(
            Identity.class,
            "");

    /**
     * Delegates to the job's request, so a job and its request always share one identity
     * attribute.
     */
    public static Identity getIdentity(Job job) {
        return getIdentity(job.getRequest());
    }

    public static Identity getIdentity(final Request request) {
        Identity identity = request.getAttribute(IDENTITY);
        // A missing identity is created empty and stored on the request, so later calls on the
        // same request return this same instance.
        if (identity == null) {
            // Request did not provide Identity so dynamically create it
            identity = new Identity();
            setIdentity(request, identity);
        }
        return identity;
    }

    public static void setIdentity(final Job job, final Identity identity) {
        setIdentity(job.getRequest(), identity);
    }

    public static void setIdentity(final Request request, final Identity identity) {
        request.setAttribute(IDENTITY, identity);
    }

}

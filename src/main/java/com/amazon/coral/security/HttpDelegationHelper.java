package com.amazon.coral.security;

import com.amazon.coral.service.Identity;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper for all things delegation for client side services.
 */
public class HttpDelegationHelper {

    private static final Logger log = LogManager.getLogger(HttpDelegationHelper.class);

    /**
     * Utility for injecting a delegation identity into a request.
     *
     * <p>You might use this method if your service is not an
     * end-service and you need to propagate the identity.
     *
     * <pre>{@code
     * @Override
     * public Tuv foo(Foo foo) throws CoralServiceException {
     *     Request request = ContextUtil.Service.getRequest();
     *     Integer requestId = (Integer)request.getAttribute("customer-session-id");
     *     Identity ownerId = request.getOwnerIdentity();
     *     Identity newId = new Identity();
     *     newId.addVerifiedKey("owning", "someuser");
     *     newId.addVerifiedKey("customer-session-id", requestId);
     *
     *     Car in = new Car();
     *     HttpDelegationHelper.addDelegationToken(ownerId, newId);
     *     Car out = client.bar(in, newId);
     *     Tuv tuv = new Tuv();
     *     tuv = translate(in);
     *     return tuv;
     * }}</pre>
     *
     * @param delegateIdentity The identity where delegated keys should be obtained
     * @param requestIdentity The identity where delegation attributes should be stored
     * @param attributes The attributes to copy from delegateIdentity to delegate request identity
     */
    public static void addDelegationToken(
            Identity delegateIdentity,
            Identity requestIdentity,
            Iterable<String> attributes) {

        // All three arguments are required. A null attributes iterable is rejected rather than
        // treated as empty, while an empty one stores an empty token.
        if (delegateIdentity == null) {
            throw new IllegalArgumentException();
        }

        if (requestIdentity == null) {
            throw new IllegalArgumentException();
        }

        if (attributes == null) {
            throw new IllegalArgumentException();
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = attributes.iterator();
        while (iter.hasNext()) {
            String name = iter.next();

            if (name == null) {
                throw new IllegalArgumentException();
            }

            String value = delegateIdentity.getAttribute(name);

            // A missing attribute fails the whole call, so requestIdentity is written only when
            // every requested name resolves.
            if (value == null) {
                throw new IllegalArgumentException(
                        "Could not find key in delegate identity: " + name);
            } else if (value.contains(";")) {
                // ';' separates entries in the token, so a value containing it could not be told
                // apart from the next entry.
                throw new IllegalArgumentException(
                        "Cannot add values containting ';' to delegation token. " +
                        "attribute: [" + name + "], value: [" + value + "]");
            }

            sb.append(name).append("=").append(delegateIdentity.getAttribute(name));

            // The separator goes only between entries: attributes a=1 and b=2 give "a=1;b=2", with
            // no trailing ';'.
            if (iter.hasNext()) {
                sb.append(";");
            }
        }

        // This is reached only after every attribute has passed the checks, so a failure leaves
        // requestIdentity untouched.
        requestIdentity.setAttribute("http-delegation", sb.toString());
    }

    /**
     * Utility for injecting a delegation identity into a request.
     * This is not recommended as it adds all attributes in the delegation token.
     *
     * @deprecated Use {@link #addDelegationToken(Identity, Identity, Iterable)} instead
     * @param delegateIdentity The identity to delegate
     * @param requestIdentity The identity to which to add the delegation token
     */
    @Deprecated
    public static void addDelegationToken(Identity delegateIdentity, Identity requestIdentity) {
        // Logs on every call. Unlike the overload, a null value is not rejected here;
        // StringBuilder appends it as the text "null".
        log.warn("This method is deprecated. Please move to the non-deprecated version.  See https://wiki.example/index.php/Coral/Manual/Identity/Delegation/Deprecated");
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = delegateIdentity.getAttributeNames().iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            String value = delegateIdentity.getAttribute(name);         
            // Only ';' is checked, because it would be read as the entry separator.
            if (value != null && value.contains(";")) {
                throw new IllegalArgumentException("Cannot add values containting ';' to delegation token. attribute: [" + name + "], value: [" + value + "]");
            }
            sb.append(name).append("=").append(value);
            if (iter.hasNext()) {
                sb.append(";");
            }
        }
        requestIdentity.setAttribute("http-delegation", sb.toString());
    }

}

/*
 * Single shared instance that stores and reads a per-request URI Modifier as a request attribute.
 * getAccess hands out the instance only when the class of its direct caller has a name starting
 * with "com.amazon.coral.", found by inspecting the stack, and throws IllegalStateException for
 * any other caller. setModifier and getModifier then act on whatever Request they are passed.
 */
package com.amazon.coral.client;

import com.amazon.coral.service.Constant;
import com.amazon.coral.service.Request;

@Deprecated
public final class InternalProtocolURI {

    @Deprecated
    public static InternalProtocolURI getAccess() {
        // Element 0 is getAccess itself, so element 1 is the method that called it.
        final StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
        if (!stackTraceElement.getClassName().startsWith("com.amazon.coral.")) {
            throw new IllegalStateException("This is only available to Coral code.");
        }
        return INSTANCE;
    }

    /**
     * Request attribute holding the modifier that gets the final say on the URI.
     */
    private static final Constant<Modifier> PROTOCOL_URI_MODIFIER =
            new Constant<>(Modifier.class, "For Coral internal usage only. " +
                    "Gets the final say on the URI other than client instruments.");
    private static final InternalProtocolURI INSTANCE = new InternalProtocolURI();

    @Deprecated
    public interface Modifier {
        /**
         * @param uri original URI
         * @return modified URI
         */
        String getUri(final String uri);
    }

    public void setModifier(final Request request, final Modifier modifier) {
        request.setAttribute(PROTOCOL_URI_MODIFIER, modifier);
    }

    public Modifier getModifier(final Request request) {
        return request.getAttribute(PROTOCOL_URI_MODIFIER);
    }

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private InternalProtocolURI() {
    }
}

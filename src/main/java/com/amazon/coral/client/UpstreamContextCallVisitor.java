package com.amazon.coral.client;

import com.amazon.coral.service.Call;

import software.amazon.upstreamcontext.UpstreamContext;

/**
 * {@link CallVisitor} that populates the upstream context in a call, only if it is currently unset.
 *
 * This implementation has the following caveats:
 * <li> If the property is already set, then it is NOT changed.</li>
 * <li> We defer to the implementation provided by the external UpstreamContext library</li>
 */
public final class UpstreamContextCallVisitor implements CallVisitor {

    /**
     * Fills the upstream context only when the call has none, so a context set earlier on the call
     * is never replaced.
     */
    @Override
    public void apply(final Call input) {
        UpstreamContext upstreamContext = input.getUpstreamContext();
        if (upstreamContext == null) {
            // The context is read from the thread that runs apply, so this must run on the thread
            // that holds the caller's context.
            input.setUpstreamContext(UpstreamContext.getFromThreadLocalStorage());
        }
    }
}

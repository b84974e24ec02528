// Stand-in for the call visitor of an outside tracing library (com.amazon.gat.coral.core), which no
// package registry serves. That library adds its trace context to each outgoing call; with no such
// library here there is no trace context, so the visitor leaves the call as it is.
package com.amazon.gat.coral.core;

import com.amazon.coral.client.CallVisitor;
import com.amazon.coral.service.Call;

/**
 * Adds the caller's trace context to a call; there is none here.
 */
public class GATCallVisitor implements CallVisitor {
    @Override
    public void apply(Call call) {
    }
}

package com.amazon.coral.client;

import com.amazon.coral.service.Call;

/**
 * Prepares a call before it is made, for example by adding attachments to it.
 */
public interface CallVisitor {
    void apply(Call call);
}

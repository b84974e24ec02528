package com.amazon.coral.client;

import com.amazon.coral.service.ProtocolHandler;

/**
 * Superclass of the protocol handlers of a client chain.
 */
public abstract class ClientProtocolHandler extends ProtocolHandler {
}

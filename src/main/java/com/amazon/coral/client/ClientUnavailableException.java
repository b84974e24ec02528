package com.amazon.coral.client;

import com.amazon.coral.annotation.BsfError;
import com.amazon.coral.annotation.BsfErrorType;

/**
 * The client refused to make the call, for example because it already has as many calls in
 * flight as it may. The service was not involved, so this counts as available.
 */
@BsfError(BsfErrorType.BadArgs)
public class ClientUnavailableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ClientUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}

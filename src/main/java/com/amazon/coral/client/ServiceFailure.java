package com.amazon.coral.client;

/**
 * A failure of the called service, as opposed to an error it reports about the request.
 */
public class ServiceFailure extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceFailure(Throwable cause) {
        super(cause);
    }
}

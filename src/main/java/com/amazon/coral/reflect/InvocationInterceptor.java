package com.amazon.coral.reflect;

/**
 * Runs around an invocation: it may act before and after it, change the arguments or the result,
 * or not proceed at all.
 */
public interface InvocationInterceptor {

    /**
     * @param next the invoker to proceed with
     * @param target the target of the invocation
     * @param parameters the arguments of the invocation
     * @return the result to hand back to the caller
     */
    Object intercept(Invoker next, Object target, Object... parameters) throws InvocationException;
}

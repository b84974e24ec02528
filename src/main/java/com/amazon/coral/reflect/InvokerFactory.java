package com.amazon.coral.reflect;

/**
 * Makes {@link Invoker}s for methods named by class, name and parameter types.
 */
public interface InvokerFactory {

    /**
     * @throws IllegalArgumentException if the class has no such public method
     */
    Invoker newInvoker(Class<?> clazz, String methodName, Class<?>... parameterTypes);
}

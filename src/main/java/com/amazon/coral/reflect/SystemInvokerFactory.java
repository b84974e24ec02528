/*
 * Looks up a public method, inherited ones included, by name and exact parameter types, and wraps
 * it in a MethodInvoker; each call builds a new invoker.
 */
package com.amazon.coral.reflect;

/**
 * The {@link InvokerFactory} of this runtime: invokers call public methods through reflection.
 */
public final class SystemInvokerFactory implements InvokerFactory {

    private SystemInvokerFactory() {
    }

    public static InvokerFactory newInstance() {
        return new SystemInvokerFactory();
    }

    @Override
    public Invoker newInvoker(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            return new MethodInvoker(clazz.getMethod(methodName, parameterTypes));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

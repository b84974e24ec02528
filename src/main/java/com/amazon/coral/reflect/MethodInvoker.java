/*
 * Wraps one reflected public method in the Invoker contract: invoke runs the method and turns its
 * failures into InvocationException, while the signature and annotation queries read straight from
 * the Method.
 */
package com.amazon.coral.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * An {@link Invoker} over a public method, called through reflection.
 */
final class MethodInvoker implements Invoker {
    private final Method method;

    MethodInvoker(Method method) {
        this.method = method;
    }

    @Override
    public Object invoke(Object target, Object... parameters) throws InvocationException {
        try {
            return method.invoke(target, parameters);
        } catch (InvocationTargetException e) {
            // The cause is carried rather than the InvocationTargetException wrapper, so callers
            // see what the method itself threw.
            throw new InvocationException(e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            // Access failures and argument mismatches, such as a wrong parameter count or type, go
            // into the same checked InvocationException, so callers handle them alongside the
            // method's own failures.
            throw new InvocationException(e);
        }
    }

    @Override
    public Signature<?> getSignature() {
        // A new Signature is built on each call from the method's return and parameter types.
        return new Signature<>(method.getReturnType(), method.getParameterTypes());
    }

    @Override
    public Iterable<Annotation> getAnnotations() {
        return Arrays.asList(method.getAnnotations());
    }

    @Override
    public <T extends Annotation> T getAnnotation(Class<T> clazz) {
        return method.getAnnotation(clazz);
    }
}

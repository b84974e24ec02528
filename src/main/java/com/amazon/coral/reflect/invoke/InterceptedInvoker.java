/*
 * Decorates an Invoker so that calls pass through an InvocationInterceptor, while the signature
 * and annotation queries go straight to the delegate. Wrapping therefore changes how a call runs
 * but not how the method describes itself to callers.
 */
package com.amazon.coral.reflect.invoke;

import com.amazon.coral.reflect.InvocationException;
import com.amazon.coral.reflect.InvocationInterceptor;
import com.amazon.coral.reflect.Invoker;
import com.amazon.coral.reflect.Signature;

import java.lang.annotation.Annotation;

/**
 * An {@link Invoker} whose invocations go through an {@link InvocationInterceptor}; everything
 * else is the delegate's.
 */
public class InterceptedInvoker implements Invoker {
    private final InvocationInterceptor interceptor;
    private final Invoker delegate;

    public InterceptedInvoker(InvocationInterceptor interceptor, Invoker delegate) {
        this.interceptor = interceptor;
        this.delegate = delegate;
    }

    @Override
    public Object invoke(Object target, Object... parameters) throws InvocationException {
        // The interceptor receives the delegate itself and decides whether and how to call it;
        // whatever it returns or throws becomes the result of invoke.
        return interceptor.intercept(delegate, target, parameters);
    }

    @Override
    public Signature<?> getSignature() {
        return delegate.getSignature();
    }

    @Override
    public Iterable<Annotation> getAnnotations() {
        return delegate.getAnnotations();
    }

    @Override
    public <T extends Annotation> T getAnnotation(Class<T> clazz) {
        return delegate.getAnnotation(clazz);
    }
}

package com.amazon.coral.reflect;

import java.lang.annotation.Annotation;

/**
 * Calls one method on a target object.
 */
public interface Invoker {

    /**
     * @param target the object to call the method on (null for a static method)
     * @param parameters the arguments
     * @return what the method returned
     * @throws InvocationException carrying what the method threw, or why it could not be called
     */
    Object invoke(Object target, Object... parameters) throws InvocationException;

    Signature<?> getSignature();

    Iterable<Annotation> getAnnotations();

    <T extends Annotation> T getAnnotation(Class<T> clazz);
}

package com.amazon.coral.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;

/**
 * Annotation look-ups.
 */
public final class AnnotationUtil {

    private AnnotationUtil() {
    }

    /**
     * @return the annotation of the given type on the element, or null
     */
    public static <A extends Annotation> A getAnnotation(Class<A> type, AnnotatedElement element) {
        return element.getAnnotation(type);
    }
}

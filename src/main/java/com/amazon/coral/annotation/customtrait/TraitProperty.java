package com.amazon.coral.annotation.customtrait;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a trait property: a getter, or a parameter of the trait's constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface TraitProperty {
    String name();

    boolean emitIfNull() default false;
}

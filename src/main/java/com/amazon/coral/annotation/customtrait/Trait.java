package com.amazon.coral.annotation.customtrait;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a trait class: its name in definitions and the model types it may be attached to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Trait {
    String name();

    Class<?>[] targets();
}

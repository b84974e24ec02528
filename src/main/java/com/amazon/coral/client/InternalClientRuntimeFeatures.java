/*
 * Marks a client runtime class with the internal features it supports; runtime retention lets
 * InternalClientRuntimeFeature read it through reflection.
 */
package com.amazon.coral.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Deprecated
public @interface InternalClientRuntimeFeatures {
    InternalClientRuntimeFeature[] value();
}

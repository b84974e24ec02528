package com.amazon.coral.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.amazon.coral.model.xml.TraitsBuilder;

/**
 * Names the builder that reads a trait class from a definition.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UseTraitsBuilder {
    Class<? extends TraitsBuilder> value();
}

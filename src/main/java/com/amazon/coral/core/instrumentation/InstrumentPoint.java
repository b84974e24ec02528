package com.amazon.coral.core.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is an internal interface that marks the InstrumentPoints a service or client
 * class provides, so they can be verified at runtime.
 * The InstrumentPoint can only be declared in a Target type.
 * <b>Disclaimer:</b> This interface is not for external usage. DO NOT ADD IT TO YOUR CODE.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface InstrumentPoint {
    /**
     * @return an array of InstrumentPoints that can be retrieved at run time.
     */
    InstrumentPoints[] value();
}

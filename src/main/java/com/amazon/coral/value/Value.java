package com.amazon.coral.value;

/**
 * The body of a request or reply, in some representation such as bytes or a Java bean.
 */
public interface Value {
}

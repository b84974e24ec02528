package com.amazon.coral.value.bean;

import com.amazon.coral.value.Value;

/**
 * A body held as a Java object.
 */
public class BeanValue implements Value {
    private final Object object;

    public BeanValue(final Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}

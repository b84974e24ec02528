package com.amazon.coral.reflect;

/**
 * Makes the {@link ClassInfo} of a class.
 */
public interface ClassInfoFactory {
    ClassInfo newClassInfo(Class<?> clazz);
}

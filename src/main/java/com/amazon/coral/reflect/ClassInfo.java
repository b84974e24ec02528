package com.amazon.coral.reflect;

/**
 * The bean accessors of a class, by member name.
 */
public interface ClassInfo {

    /**
     * @return the invoker of the member's getter, or null if the class has none
     */
    Invoker getGetter(String memberName);

    /**
     * @return the invoker of the member's setter, or null if the class has none
     */
    Invoker getSetter(String memberName);
}

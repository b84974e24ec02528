package com.amazon.coral.reflect;

import java.util.Arrays;

/**
 * The return and parameter types of an invoked method.
 *
 * @param <T> the return type
 */
public final class Signature<T> {
    private final Class<T> returnType;
    private final Class<?>[] parameterTypes;

    public Signature(Class<T> returnType, Class<?>... parameterTypes) {
        this.returnType = returnType;
        this.parameterTypes = parameterTypes.clone();
    }

    @Override
    public String toString() {
        return returnType.getName() + Arrays.toString(parameterTypes);
    }
}

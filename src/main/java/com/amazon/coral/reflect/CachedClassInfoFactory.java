package com.amazon.coral.reflect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the {@link ClassInfo} that its delegate makes for each class, so every class is read once.
 */
public class CachedClassInfoFactory implements ClassInfoFactory {
    private final ClassInfoFactory delegate;
    private final Map<Class<?>, ClassInfo> cache = new ConcurrentHashMap<>();

    public CachedClassInfoFactory(ClassInfoFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public ClassInfo newClassInfo(Class<?> clazz) {
        return cache.computeIfAbsent(clazz, delegate::newClassInfo);
    }
}

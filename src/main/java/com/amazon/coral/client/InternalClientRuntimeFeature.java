/*
 * Works out once, during class initialization, which features are declared by every client runtime
 * class found on the classpath through the InternalClientRuntimeFeatures annotation, and answers
 * membership queries against that set. Runtime classes that cannot be found are skipped, so the
 * result depends only on what is loadable.
 */
package com.amazon.coral.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

@Deprecated
public enum InternalClientRuntimeFeature {
    PROTOCOL_URI;

    private static final Set<InternalClientRuntimeFeature> FEATURES_SUPPORTED_BY_ALL_RUNTIMES;

    static {
        FEATURES_SUPPORTED_BY_ALL_RUNTIMES = findFeaturesSupportedByAllRuntimes();
    }

    public boolean isSupportedByAllClientRuntimes() {
        return FEATURES_SUPPORTED_BY_ALL_RUNTIMES.contains(this);
    }

    private static Set<InternalClientRuntimeFeature> findFeaturesSupportedByAllRuntimes() {
        final Set<InternalClientRuntimeFeature> availableFeatures =
                EnumSet.allOf(InternalClientRuntimeFeature.class);

        // Starts from every constant and intersects it with each found runtime's declared
        // features; if none of these classes exist, every constant counts as supported.
        for (final String className: Arrays.asList(
                "com.amazon.coral.client.netty4.Netty4HttpHandler",
                "com.amazon.coral.client.ApacheHttpHandler",
                "com.amazon.coral.client.AsyncHttpHandler",
                "com.amazon.coral.client.AwsCrtHandler")) {
            final Class<?> clazz;
            try {
                // Passing false for initialize loads the class only to read its annotation,
                // without running its static initializers.
                clazz = Class.forName(className, false, InternalClientRuntimeFeature.class.getClassLoader());
            } catch (final ClassNotFoundException e) {
                continue;
            }
            final InternalClientRuntimeFeatures features = clazz.getAnnotation(InternalClientRuntimeFeatures.class);
            // One present but unannotated runtime makes the whole result empty and ends the loop
            // early.
            if (features == null) {
                // If a client runtime is not annotated, we can not claim ANY features.
                return Collections.emptySet();
            }
            availableFeatures.retainAll(new HashSet<>(Arrays.asList(features.value())));
        }

        return Collections.unmodifiableSet(availableFeatures);
    }
}

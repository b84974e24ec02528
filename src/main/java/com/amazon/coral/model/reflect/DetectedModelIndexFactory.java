/*
 * Hands out one process-wide ModelIndex, built lazily through a holder class whose static
 * initializer runs once. The holder prefers a serialized index stored under a fixed resource name.
 * It falls back to DetectedModelIndex when no such resource exists, when more than one exists, or
 * when reading it throws an IOException or ClassNotFoundException.
 */
package com.amazon.coral.model.reflect;

import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.ModelIndexFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Model index factory that returns a single shared index, loaded from a cached serialized
 * model index resource when exactly one is present, otherwise built as a {@link DetectedModelIndex}.
 */
public class DetectedModelIndexFactory implements ModelIndexFactory {

    private static final String RESOURCE_NAME = "com.amazon.coral.cached_model_index";
    private static Logger LOG = LogManager.getLogger(DetectedModelIndexFactory.class);

    /**
     * The JVM initializes this class only when index is first read, and only once, so concurrent
     * first callers share one result without explicit locking.
     */
    private static class ModelIndexHolder {
        public static ModelIndex index = getIndexSafe();

        /**
         * If this throws, class initialization fails: the JVM raises ExceptionInInitializerError,
         * and later accesses fail with NoClassDefFoundError.
         */
        private static ModelIndex getIndexSafe() {
            try {
                return getIndex();
            } catch (Throwable e) {
                LOG.fatal("Fatal error when loading model. " + e.getMessage(), e);
                throw e;
            }
        }

        private static ModelIndex getIndex() {
            try {
                Enumeration<URL> resources = DetectedModelIndexFactory.class.getClassLoader()
                        .getResources(RESOURCE_NAME);
                if (!resources.hasMoreElements()) {
                    LOG.trace("No cached model index found. Using DetectedModelIndex.");
                    return new DetectedModelIndex();
                }
                URL cachedIndex = resources.nextElement();
                if (resources.hasMoreElements()) {
                    LOG.warn("Multiple cached model indexes were found. Defaulting to DetectedModelIndex");
                    return new DetectedModelIndex();
                }
                LOG.debug("Loading ModelIndex from resource file");
                try (ObjectInputStream objectStream = new ObjectInputStream(
                        new BufferedInputStream(cachedIndex.openStream()))) {
                    // A resource holding an object that is not a ModelIndex throws
                    // ClassCastException, which is not caught here and reaches getIndexSafe.
                    return (ModelIndex) objectStream.readObject();
                }
            } catch (IOException | ClassNotFoundException ex) {
                LOG.warn(
                        "Failed to load cached ModelIndex resource. Defaulting to DetectedModelIndex", ex);
                return new DetectedModelIndex();
            }
        }
    }

    @Override
    public ModelIndex newModelIndex() {
        // The stack dump is built only when trace logging is on. Otherwise each call just returns
        // the shared instance.
        if (LOG.isTraceEnabled()) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("Call to DetectedModelIndexFactory.newModelIndex(). Trace follows.\n");
            for (StackTraceElement e : trace) {
                sb.append("  > ").append(e).append("\n");
            }
            LOG.trace(sb.toString());
        }
        return ModelIndexHolder.index;
    }
}

package com.amazon.coral.model.reflect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds all classes listed within a service file of the META-INF/services directory.
 * Unlike the Java built-in ServiceLoader, the listed classes are only loaded, not instantiated.
 */
public final class ServiceLoaderClassLocatorProvider {

    private static final Logger LOG = LogManager.getLogger(ServiceLoaderClassLocatorProvider.class);

    private static final String SERVICE_PREFIX = "META-INF/services/";

    private ServiceLoaderClassLocatorProvider() {}

    /**
     * Scans the meta-inf/services directory for extensions of the given type.
     * @param type         - the extension point to scan for
     * @param <T>          - the type of the extension point to scan for
     * @return             - Returns a list of classes which extend the extension point.
     *                       Does not throw on duplicate registered classes.
     */
    public static <T> Iterable<Class<? extends T>> getServiceProviders(Class<T> type) {
        // Searches with the class loader that loaded this class.
        return getServiceProviders(type, ServiceLoaderClassLocatorProvider.class.getClassLoader());
    }

    public static <T> Iterable<Class<? extends T>> getServiceProviders(Class<T> type, ClassLoader classLoader) {
        // For Runnable, the resource is "META-INF/services/java.lang.Runnable".
        return readClassesFromMetaInfo(getServiceResourceName(type), type, classLoader);
    }

    /**
     * This is the actual logic to read the class names from the file.
     *
     * @param resourceName meta-inf/services resource name
     * @param type         type of extension points to return
     * @param classLoader  the class loader to search and load the classes with
     * @param <T>          extension point type
     * @return             a set of services extensions found in the metainf/services directory
     */
    @SuppressWarnings("unchecked")
    public static <T> Iterable<Class<? extends T>> readClassesFromMetaInfo(
            String resourceName, Class<T> type, ClassLoader classLoader) {
        try {
            // LinkedHashSet keeps discovery order (resource order, then line order) and drops a
            // class listed more than once.
            Set<Class<? extends T>> classes = new LinkedHashSet<>();
            Enumeration<URL> resources = classLoader.getResources(resourceName);
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                for (String className : parse(url)) {
                    // loadClass does not run static initializers. A single unloadable name fails
                    // the whole call with a RuntimeException.
                    Class<?> foundType = classLoader.loadClass(className);
                    // Classes not assignable to the requested type are skipped with only a debug
                    // log.
                    if (!type.isAssignableFrom(foundType)) {
                        String msg = String.format(
                                "Class '%s' found in '%s' is not an instance of '%s'", className, resourceName, type);
                        LOG.debug(msg);
                        continue;
                    }
                    classes.add((Class<? extends T>) foundType);
                }
            }
            return classes;
        } catch (IOException | ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Generates the full service resource name.
     *
     * @param type the type of interface for which to fetch the service name
     */
    public static String getServiceResourceName(Class<?> type) {
        return SERVICE_PREFIX + type.getName();
    }

    /**
     * Each line loses any '#' comment and surrounding whitespace; lines left empty are skipped.
     */
    private static Iterable<String> parse(URL u) {
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(u.openStream(), StandardCharsets.UTF_8))) {
            List<String> ret = new ArrayList<>();
            String line;
            while ((line = r.readLine()) != null) {
                final int comment = line.indexOf('#');
                line = (comment < 0 ? line : line.substring(0, comment)).trim();
                if (!line.isEmpty()) {
                    ret.add(line);
                }
            }
            return ret;
        } catch (IOException ex) {
            throw new RuntimeException("Unable to read services file at " + u.toString(), ex);
        }
    }
}

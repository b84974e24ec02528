package com.amazon.coral.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * An in-memory JAAS login configuration, installed JVM-wide by {@link #getInstance()}. Entries put
 * with {@link #putGlobal} win; other application names go to the configuration it replaced.
 */
public final class CoralSecurityProvider extends Configuration {
    private static CoralSecurityProvider instance;

    private final Map<String, AppConfigurationEntry[]> entries = new ConcurrentHashMap<>();
    private final Configuration previous;

    private CoralSecurityProvider(final Configuration previous) {
        this.previous = previous;
    }

    /**
     * @return the installed configuration, installing it on the first call
     */
    public static synchronized CoralSecurityProvider getInstance() {
        if (instance == null) {
            Configuration previous;
            try {
                previous = Configuration.getConfiguration();
            } catch (SecurityException e) {
                previous = null;
            }
            instance = new CoralSecurityProvider(previous);
            Configuration.setConfiguration(instance);
        }
        return instance;
    }

    /**
     * Sets the login modules of an application name, for every login in the JVM.
     */
    public static void putGlobal(final String appName, final AppConfigurationEntry[] appEntries) {
        getInstance().entries.put(appName, appEntries);
    }

    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
        final AppConfigurationEntry[] found = entries.get(name);
        return found != null || previous == null ? found : previous.getAppConfigurationEntry(name);
    }
}

package com.amazon.coral.service;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Configuration which controls the load shedding for a requests.
 *
 */
public final class LoadSheddingConfig {
    /**
     * Key for Load Shedding Config.
     */
    public static final String KEY = "LoadSheddingConfig";

    /**
     * UserStateKey used to set and retrieve the LoadSheddingConfig.
     */
    private static final UserStateKey USER_STATE_KEY = new UserStateKey(LoadSheddingConfig.class, KEY);

    /**
     * The delay that should be applied to an HTTP response.
     */
    private Duration responseDelay;

    /**
     * Whether the connection should be closed after the response is sent.
     */
    private boolean shouldCloseConnection;

    /**
     * Store a LoadSheddingConfig on the Job's User State Map
     *
     * @param job Job
     * @param config LoadSheddingConfig
     */
    public static void setLoadSheddingConfig(final Job job, final LoadSheddingConfig config) {
        final Map<UserStateKey, Object> userState =
                job.getAttribute(ServiceConstant.USER_STATE_MAP);

        // The map is created on first use and attached to the job. Later calls add to the existing
        // map, so other user state entries are kept.
        if (userState == null) {
            final Map<UserStateKey, Object> newUserStateMap = new HashMap<UserStateKey, Object>();
            job.setAttribute(ServiceConstant.USER_STATE_MAP, newUserStateMap);
            newUserStateMap.put(USER_STATE_KEY, config);
        } else {
            userState.put(USER_STATE_KEY, config);
        }
    }

    /**
     * Get a LoadSheddingConfig from the Job's User State Map.
     *
     * @param job Job
     * @return LoadSheddingConfig wrapped in an Optional.
     */
    public static Optional<LoadSheddingConfig> getLoadSheddingConfig(final Job job) {
        final Map<UserStateKey, Object> userState =
                job.getAttribute(ServiceConstant.USER_STATE_MAP);
        if (userState == null) {
            return Optional.empty();
        }
        // Empty when there is no map or no entry under this key. An entry of another type stored
        // under an equal key makes the cast throw ClassCastException.
        return Optional.ofNullable((LoadSheddingConfig) userState.get(USER_STATE_KEY));
    }

    /**
     * Returns whether a connection should be closed after a response is sent.
     *
     * @return whether or not the connection should be closed after the response is sent
     */
    public boolean shouldCloseConnection() {
        return shouldCloseConnection;
    }


    /**
     * These defaults, zero delay and keeping the connection open, are shared by the public
     * constructor and the builder.
     */
    private static Duration defaultResponseDelay() {
        return Duration.ZERO;
    }

    private static boolean defaultShouldCloseConnection() {
        return false;
    }


    public static LoadSheddingConfigBuilder builder() {
        return new LoadSheddingConfigBuilder();
    }

    /**
     * The config is mutable. Because the map holds this same instance, changes made after storing
     * it on a job are seen by later readers of that job.
     */
    public void setResponseDelay(final Duration responseDelay) {
        this.responseDelay = responseDelay;
    }

    public void setShouldCloseConnection(final boolean shouldCloseConnection) {
        this.shouldCloseConnection = shouldCloseConnection;
    }

    public LoadSheddingConfig() {
        this.responseDelay = defaultResponseDelay();
        this.shouldCloseConnection = defaultShouldCloseConnection();
    }

    private LoadSheddingConfig(final Duration responseDelay, final boolean shouldCloseConnection) {
        this.responseDelay = responseDelay;
        this.shouldCloseConnection = shouldCloseConnection;
    }

    public Duration getResponseDelay() {
        return this.responseDelay;
    }

    /**
     * Each *Set flag records whether its setter was called, so build() can tell an explicit value
     * from an unset one. An explicit null delay is kept as null and is not replaced by the
     * default.
     */
    public static class LoadSheddingConfigBuilder {
        private boolean responseDelaySet;
        private Duration responseDelay;
        private boolean shouldCloseConnectionSet;
        private boolean shouldCloseConnection;

        LoadSheddingConfigBuilder() {
        }

        public LoadSheddingConfigBuilder responseDelay(final Duration responseDelay) {
            this.responseDelay = responseDelay;
            this.responseDelaySet = true;
            return this;
        }

        public LoadSheddingConfigBuilder shouldCloseConnection(boolean shouldCloseConnection) {
            this.shouldCloseConnection = shouldCloseConnection;
            this.shouldCloseConnectionSet = true;
            return this;
        }

        public LoadSheddingConfig build() {
            Duration responseDelay = this.responseDelay;
            if (!this.responseDelaySet) {
                responseDelay = LoadSheddingConfig.defaultResponseDelay();
            }

            boolean shouldCloseConnection = this.shouldCloseConnection;
            if (!this.shouldCloseConnectionSet) {
                shouldCloseConnection = LoadSheddingConfig.defaultShouldCloseConnection();
            }

            return new LoadSheddingConfig(responseDelay, shouldCloseConnection);
        }

        @Override
        public String toString() {
            return "LoadSheddingConfig.LoadSheddingConfigBuilder(responseDelay$value=" + this.responseDelay + ", shouldCloseConnection$value=" + this.shouldCloseConnection + ")";
        }
    }
}

package com.amazon.coral.service;

/**
 * Represents the lifecycle of a request.
 */
public interface RequestLifecycle {

    /**
     * Triggers an onTerminate event for all the listeners registered for the
     * request.
     */
    void onTerminate();

    /**
     * Add a callback listener for onTerminate events related to a Request.
     *
     * @param onTerminateListener the callback to be invoked at the end of a request
     */
    void addOnTerminateListener(Listener onTerminateListener);

    /**
     * The interface that the listener of an onTerminate event must implement.
     */
    @FunctionalInterface
    interface Listener {
        /**
         * Callback meant to trigger at the end of a Request.
         */
        void onEvent();
    }
}

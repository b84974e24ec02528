package com.amazon.coral.core.instrumentation;

import com.amazon.coral.service.Job;

/**
 * ServiceInstrument allows registered interceptors to extend
 * and augment the default Coral behavior.
 * <p> The ServiceInstrument API consists of the predefined
 * hooks (the methods of this interface) called by Coral
 * server at key points in the request lifecycle.
 * <p> All instrumentation methods are "batteries included"
 * (default) to allow users to only implement the
 * instrumentation that they need.
 *
 * Exceptions thrown from any of the methods of this interface are forwarded to the
 * #getDebugInfo method.
 */
public interface ServiceInstrument {

    /**
     * Invoked before Coral processes a service request.
     */
    default void beforeRequestExecution(final Job job) {
    }

    /**
     * Invoked after Coral executes a service request.
     */
    default void afterRequestExecution(final Job job) {
    }

    /**
     * Invoked before the activity runs.
     */
    default void beforeActivity(final Job job) {
    }

    /**
     * Invoked after the activity runs.
     */
    default void afterActivity(final Job job) {
    }

    /**
     * Invoked after Coral has fully resolved the request, with its output or failure.
     */
    default void afterActivityComplete(final Job job, final Object out, final Throwable failure) {
    }


    /**
     * Invoked when a request is suspended.
     */
    default void requestSuspended(final Job job) {
    }

    /**
     * Invoked when a request is resumed.
     */
    default void requestResumed(final Job job) {
    }

    /**
     * Returns a String describing the object triggering the instrumentation.
     * This can return the toString or any other representation of the object triggering the instrument.
     * This will be used for logging so it should include all information that is expected to aid debugging.
     */
    String getDebugInfo(Throwable e);


}

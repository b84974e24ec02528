package com.amazon.coral.core.instrumentation;

import com.amazon.coral.service.Job;

/**
 * ClientInstrument allows registered interceptors to extend
 * and augment the default Coral behavior.
 * <p> The ClientInstrument API consists of predefined
 * hooks (the methods of this interface) called by Coral
 * client at key points in the request lifecycle.
 * All instrumentation methods are "batteries included"
 * (default) to allow users to only implement the
 * instrumentation that they need.
 *
 * Exceptions thrown from any of the methods of this interface are forwarded to the
 * #getDebugInfo method.
 */
public interface ClientInstrument {
	/**
	 * Invoked before a client call.
	 */
	default void beforeCall(Job job) {
	}

	/**
	 * Invoked after a client call.
	 */
	default void afterCall(Job job) {
	}

	/**
	 * Invoked before the HTTP request is created.
	 */
	default void beforeHttpRequestCreation(Job job) {
	}

	/**
	 * Returns a String describing the object triggering the instrumentation.
	 * This can return the toString or any other representation of the object triggering the instrument.
	 * This will be used for logging so it should include all information that is expected to aid debugging.
	 */
	String getDebugInfo(Throwable t);
}

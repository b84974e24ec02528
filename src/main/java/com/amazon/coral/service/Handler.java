package com.amazon.coral.service;

/**
 * An RPC service must be able to sequentially invoke all the handlers in its composition. Handlers are services
 * themselves, but they are typically not exposed as public services. Instead, the service provider configures a chain
 * of handlers into the orchestrator as part of the service composition. Then, when an endpoint invokes a service
 * implementation, the sequence is:
 * 
 * <ol>
 * <li>orchestrator gets the request, enters try/finally block</li>
 * <li>orchestrator invokes first handler's before()</li>
 * <li>orchestrator invokes second handler's before()</li>
 * <li>orchestrator invokes third handler's before()</li>
 * <li>orchestrator invokes dispatcher which in turn invokes the service implementation, which in turn invokes the
 * service's before() method</li>
 * <li>orchestrator invokes dispatcher's after()</li>
 * <li>orchestrator invokes the third handler's after()</li>
 * <li>orchestrator invokes the second handler's after()</li>
 * <li>orchestrator invokes the first handler's after()</li>
 * <li>orchestrator returns the response (or throws)</li>
 * </ol>
 * 
 * The orchestrator is responsible for all of this, as well as for error handling and metric collection.
 * 
 */
public interface Handler extends ChainComponent {

    /**
     * Called before any of the operation-specific dispatchers are executed. If this is one of the first handlers, then
     * the call to {@link #before(Job)} represents all the processing that happens before the implementation code.
     * 
     * @param job The relevant invocation argument
     */
    void before(Job job) throws Throwable;

    /**
     * Called after all of the operation-specific dispatchers are executed. If this is one of the first handlers in the
     * chain, then the call to {@link #after(Job)} represents all the processing that happens before the service
     * implementation provides its response. Implementations must allow any Throwable raised during {@link #after(Job)}
     * to propagate or set {@link ServiceConstant#SERVICE_FAILURE} to indicate a failure.
     * 
     * @param job The relevant invocation argument
     */
    void after(Job job) throws Throwable;

}

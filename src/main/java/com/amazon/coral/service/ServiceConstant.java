package com.amazon.coral.service;

import com.amazon.coral.model.Model;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.StructureModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

import software.amazon.upstreamcontext.UpstreamContext;

/**
 * Constants used by Coral to implement the service runtime. Services don't need to use these.
 */
public interface ServiceConstant {

    /** 
     * The service interface model for this job. 
     */
    Constant<ServiceModel> SERVICE_INTERFACE_MODEL = new Constant<ServiceModel>(
            ServiceModel.class,
            "Service model");

    /** 
     * The operation description for this job. 
     */
    Constant<OperationModel> SERVICE_OPERATION_MODEL = new Constant<OperationModel>(
            OperationModel.class,
            "Operation model");

    /**
     * The request value model. 
     */
    Constant<StructureModel> SERVICE_INPUT_MODEL = new Constant<StructureModel>(
            StructureModel.class,
            "Request Value Model");

    /**
     * The reply value model.
     */
    Constant<StructureModel> SERVICE_OUTPUT_MODEL = new Constant<StructureModel>(
            StructureModel.class,
            "Reply Value Model");

    /** 
     * The request character encoding, if any. 
     */
    Constant<String> SERVICE_REQUEST_CHARSET = new Constant<String>(
            String.class,
            "Request character encoding");

    /** 
     * The reply character encoding, if any. 
     */
    Constant<String> SERVICE_REPLY_CHARSET = new Constant<String>(
            String.class,
            "Reply character encoding");

    /** 
     * The request payload encoding, if any, such as gzip. 
     */
    Constant<String> SERVICE_REQUEST_ENCODING = new Constant<String>(
            String.class,
            "Request payload encoding");

    /** 
     * The response payload encoding, if any, such as gzip. 
     */
    Constant<String> SERVICE_REPLY_ENCODING = new Constant<String>(
            String.class,
            "Reply payload encoding");

    /**
     * The protocol used to communicate with the service.
     */
    Constant<String> CORAL_PROTOCOL = new Constant<String>(
        String.class,
            "Coral Protocol");

    /** 
     * The service name.
     */ 
    @Deprecated
    Constant<String> SERVICE_NAME = new Constant<String>(
            String.class,
            "Logical name of a service");

    /** 
     * The service operation (method) name. 
     */ 
    @Deprecated
    Constant<String> SERVICE_OPERATION_NAME = new Constant<String>(
            String.class,
            "Name of an operation/method of a service");

    /**
     * The fully resolved service name of the service.
     */
    @Deprecated
    Constant<String> QUALIFIED_SERVICE_NAME = new Constant<String>(
            String.class,
            "Fully qualified logical namespace of a service");

    /** 
     * The service namespace which partitions operations/exceptions into a collection.
     */ 
    Constant<String> SERVICE_NAMESPACE = new Constant<String>(
            String.class,
            "Service namespace");

    /** 
     * Any URI provided in the request that should be used to override the initial endpoint.
     */
    Constant<String> HTTP_CUSTOM_URI = new Constant<String>(
            String.class,
            "HTTP custom URI that will override the initial endpoint");

    /**
     * The failure for this request.
     */
    Constant<Throwable> SERVICE_FAILURE = new Constant<Throwable>(
            Throwable.class,
            "Failure for this request");

    /**
     * Indicates whether a request failed or not
     * When this is a Batch request, this will be true if at least one request in the batch failed. 
     */
    Constant<Boolean> IS_FAILURE = new Constant<Boolean>(
            Boolean.class,
            "Indicates whether the request failed (for batch requests, if at least one request in the batch failed)");

    /** 
     * Sets the child jobs of a Batch request 
     */
    Constant<List<Job>> BATCH_JOBS = new Constant(
        List.class, "Individual jobs of a batch request");
    
    /** 
     * Whether to leave 200 responses as-is on failed requests. Some protocols require this.
     */
    Constant<Boolean> DISABLE_FIX_STATUS_CODE = new Constant<Boolean>(
            Boolean.class,
            "Whether to leave 200 responses as-is on failed requests. Some protocols require this.");

    /**
     * The set of service models to restrict requests to.
     */
    Constant<Set<Model.Id>> ALLOWED_SERVICE_MODELS = new Constant(
        Set.class,
        "The set of ServiceModel IDs the request should be restricted to");

    /**
     * The service model to fall back to when a Coral SOAP request doesn't specify a correct namespace.
     */
    Constant<ServiceModel> INVALID_VERSION_SOAP_FALLBACK = new Constant<ServiceModel>(
        ServiceModel.class,
        "Service model to try when a SOAP request doesn't specify a correct namespace");

    /**
     * The service model to fall back to when a Coral QUERY request doesn't specify a correct version.
     */
    Constant<ServiceModel> INVALID_VERSION_QUERY_FALLBACK = new Constant<ServiceModel>(
        ServiceModel.class,
        "Service model to try when a QUERY request doesn't specify a correct version");

    /**
     * Temporary flag to ignore the query version.
     */
    Constant<Boolean> IGNORE_QUERY_VERSION = new Constant<Boolean>(
        Boolean.class, "temporary constant to support HackedAwsQueryVersioningFixMe.java.");

    /**
     * The RequestLifecycle for this Job.
     */
    Constant<RequestLifecycle> REQUEST_LIFECYCLE = new Constant<RequestLifecycle>(
        RequestLifecycle.class, "RequestLifecycle for this Job");

    /**
     * If present, indicates that this job is a client request.
     */
    static final Constant<Object> CLIENT_REQUEST = new Constant<>(
        Object.class, "If present, indicates that the job is a client request");

    /**
     * A map which stores the log4j ThreadContext associated with the thread that initiated a request to Coral.
    */
    Constant<Map<String, String>> LOG4J_THREAD_CONTEXT = new Constant(
        Map.class, "Stores the log4j ThreadContext associated with the thread that initiated a request");

    /**
     * Service namespace as extracted from the x-amzn-target header.
     */
    Constant<String> X_AMZN_SERVICE_NS_TARGET = new Constant<String>(
            String.class,
            "Service namespace identified from X-Amzn-Target transport header");

    /**
     * Service name as extracted from the x-amzn-target header.
     */
    Constant<String> X_AMZN_SERVICE_TARGET = new Constant<String>(
            String.class,
            "Service name identified from X-Amzn-Target transport header");

    /**
     * Operation name as extracted from the x-amzn-target header.
     */
    Constant<String> X_AMZN_OPERATION_TARGET = new Constant<String>(
            String.class,
            "Operation name identified from X-Amzn-Target transport header");

    /** 
     * True if the x-amz-target header should not be sent to the service, otherwise false.
     */
    Constant<Boolean> OMIT_TARGET_HEADER = new Constant<Boolean>(
            Boolean.class,
            "Whether to omit the x-amz-target header when serializing the request");

    /** 
     * The maximum number of entries in request maps.
     */
    Constant<Integer> MAX_INPUT_MAP_ENTRIES = new Constant<Integer>(
            Integer.class,
            "Maximum size of request maps");

    /**
     * Stores time in nanoseconds of when request was enqueued for processing.
     */
    Constant<Long> REQUEST_ENQUEUE_TIME = new Constant<>(
        Long.class, "Time in nanoseconds of when request was enqueued for processing.");

    /**
     * The maximum amount of time following the transmission of a request
     * that the transmitting client intends to spend waiting for a response. This makes it possible for clients
     * to expose their own timeouts to the service, so that the service can deprioritize requests where the client is
     * unlikely to care about the result.
     */
    Constant<TTL> X_AMZN_CLIENT_TTL = new Constant<TTL>(TTL.class,
        "The maximum amount of time following the transmission of a request that"
            + " the transmitting client intends to spend waiting for a response.");

    /**
     * Determines if a call has been flagged by the source as a 'test' call.
     */
    final Constant<Boolean> X_AMZN_TEST_CALL = new Constant<>(Boolean.class,
            "Determines if a call has been flagged by the source as a 'test' call.");

    /**
     * The header key to associate an actions trace to a request.
     */
    String X_AMZN_ACTION_TRACE_NAME = "x-amzn-ActionTrace";

    /**
     * The header key to indicate a request has been flagged by the source as a 'test' call.
     */
    String X_AMZN_TEST_CALL_NAME = "x-amzn-test-call";

    /**
     * The header value to indicate a request has been flagged by the source as a 'test' call.
     */
    String X_AMZN_TEST_CALL_ENABLED_VALUE = "true";

    /**
     * The map used to contain user-defined state
     */
    Constant<Map<UserStateKey, Object>> USER_STATE_MAP = new Constant(
        Map.class, "A collection of user-defined state.");

    /**
     * A builder for UpstreamContext.
     */
    Constant<UpstreamContext.Builder> UPSTREAM_CONTEXT_BUILDER = new Constant<>(UpstreamContext.Builder.class,
            "Upstream context builder");

    /**
     * UpstreamContext.
     */
    Constant<UpstreamContext> UPSTREAM_CONTEXT = new Constant<>(UpstreamContext.class, "Upstream context");

    /**
     * UpstreamContext Key to distribute optional slate token.
     */
    UpstreamContext.Key<String> SLATE_TOKEN_CONTEXT_KEY = new UpstreamContext.Key<>("X-Amzn-Slate-Token", true);

}

package com.amazon.coral.client.http;

import com.amazon.coral.client.http.error.DefaultErrorStatusCodeHandlerUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.amazon.coral.model.HttpTraitsIndex;
import com.amazon.coral.model.JsonTraitsIndex;
import com.amazon.coral.model.Model;
import com.amazon.coral.model.ModelIndex;
import com.amazon.coral.model.OperationModel;
import com.amazon.coral.model.ServiceModel;
import com.amazon.coral.model.reflect.DetectedModelIndexFactory;
import com.amazon.coral.service.BeanXmlTransmutingProxy;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.ProtocolHandler;
import com.amazon.coral.service.Reply;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.ServiceHelper;
import com.amazon.coral.service.TransmutingProxy;
import com.amazon.coral.service.UnknownOperationException;
import com.amazon.coral.service.http.BasicHttpHeaders;
import com.amazon.coral.service.http.HttpHeaders;
import com.amazon.coral.service.http.HttpXmlBeanTransmutingProxy;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;
import com.amazon.coral.value.bean.BeanValue;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static com.amazon.coral.service.HttpConstant.HTTP_ACCEPT;
import static com.amazon.coral.service.HttpConstant.HTTP_CONTENT;
import static com.amazon.coral.service.HttpConstant.HTTP_HEADERS;
import static com.amazon.coral.service.HttpConstant.HTTP_STATUS_CODE;
import static com.amazon.coral.service.HttpConstant.HTTP_URI;
import static com.amazon.coral.service.ServiceConstant.OMIT_TARGET_HEADER;
import static com.amazon.coral.service.ServiceConstant.SERVICE_INTERFACE_MODEL;
import static com.amazon.coral.service.ServiceConstant.SERVICE_NAME;
import static com.amazon.coral.service.ServiceConstant.SERVICE_OPERATION_MODEL;
import static com.amazon.coral.service.ServiceConstant.SERVICE_OPERATION_NAME;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.requireNonNull;

/**
 * Handles the HTTP binding.
 */
public class HttpBindingHandler extends ProtocolHandler {
    private static final Logger log = LogManager.getLogger(HttpBindingHandler.class);

    /**
     * Shared zero-length array. A payload built from it has length 0, so HTTP_CONTENT is not set
     * for that request.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Both traits indexes are built once, when the class loads, from a detected model index, and
     * every handler instance shares them.
     */
    private static final HttpTraitsIndex HTTP_TRAITS_INDEX = HttpTraitsIndex.getCachedIndex(
            new DetectedModelIndexFactory().newModelIndex());

    private static final JsonTraitsIndex JSON_TRAITS_INDEX = JsonTraitsIndex.getCachedIndex(
            new DetectedModelIndexFactory().newModelIndex());

    /**
     * Shared by all handler instances and capped at 2048 entries. It caches failed lookups too, so
     * an unmatched header name is not rescanned each time.
     */
    private static final Cache<UnqualifiedErrorKey, UnqualifiedErrorValue> UNQUALIFIED_ERROR_CACHE =
            CacheBuilder.newBuilder().maximumSize(2048).build();

    private final TransmutingProxy requestProxy;
    private final TransmutingProxy responseProxy;
    private final String contentType;

    public HttpBindingHandler() {
        this(BeanXmlTransmutingProxy.newInstance(),
                HttpXmlBeanTransmutingProxy.newInstance(),
                "text/xml");
    }

    /**
     * Package-private so the factory can plug in JSON proxies and a content type. All three
     * arguments must be non-null, and contentType is turned into a String once here.
     */
    HttpBindingHandler(
            final TransmutingProxy requestProxy,
            final TransmutingProxy responseProxy,
            final CharSequence contentType) {
        super("HttpBinding");
        this.requestProxy = requireNonNull(requestProxy, "requestProxy");
        this.responseProxy = requireNonNull(responseProxy, "responseProxy");
        this.contentType = requireNonNull(contentType, "contentType").toString();
    }

    /**
     * Each job gets new transmuters. The request one wraps the headers already on the request, or
     * an empty header set if there are none. before() and after() read these back through
     * TransmutingProxy.INSTANCE and cast them, so this must run before both.
     */
    protected void claim(Job job) {

        HttpHeaders headers = job.getRequest().getAttribute(HTTP_HEADERS);

        if ( headers == null ) {
            headers = new BasicHttpHeaders();
        }

        final HttpRequestTransmutingProxy proxy =  new HttpRequestTransmutingProxy(
                HTTP_TRAITS_INDEX, headers, this.requestProxy);
        final HttpResponseTransmutingProxy responseTransmuter = new HttpResponseTransmutingProxy(
                HTTP_TRAITS_INDEX, this.responseProxy);

        job.getRequest().setAttribute(TransmutingProxy.INSTANCE, proxy);
        job.getReply().setAttribute(TransmutingProxy.INSTANCE, responseTransmuter);
    }

    /**
     * Handle the HTTP binding.
     *
     * @param job the job to handle.
     */
    @Override
    public void before(final Job job) {

        // set up the target transmuters to recognize the HTTP traits
        claim(job);

        final Request request = job.getRequest();
        // This is null when the caller sends no input. That is allowed only if the operation has
        // no input model.
        final BeanValue beanValue = (BeanValue) request.getValue();

        final CharSequence serviceName = request.getAttribute(SERVICE_NAME);
        final CharSequence operationName = request.getAttribute(SERVICE_OPERATION_NAME);
        final CharSequence baseUri = request.getAttribute(HTTP_URI);

        if (log.isDebugEnabled()) {
            log.debug("Searching for operationModel for service=" + serviceName +
                    " operation=" + operationName);
        }

        // Both lookups must succeed before the model attributes are read below. Either failure
        // reports the same service.operation name.
        if ( !ServiceHelper.findService(job, serviceName)) {
            throw new UnknownOperationException("Could not find " + serviceName +
                    '.' + operationName);
        }

        if ( !ServiceHelper.findOperation(job, operationName)) {
            throw new UnknownOperationException("Could not find " + serviceName +
                    '.' + operationName);
        }

        final ServiceModel service =
                job.getAttribute(SERVICE_INTERFACE_MODEL);
        final OperationModel operation =
                job.getAttribute(SERVICE_OPERATION_MODEL);

        // Also stored on the reply, so the operation model can be read from the reply's
        // attributes.
        job.getReply().setAttribute(SERVICE_OPERATION_MODEL, operation);

        if (log.isDebugEnabled()) {
            log.debug("OperationModel=" + operation);
        }

        // A missing input model with a non-null value is rejected with an Error. If both are null,
        // the request passes through to the transmuter.
        final Model inputModel = job.getModelIndex().getModel(operation.getInput());
        if (inputModel == null) {
            if (beanValue != null){
                throw new Error("Input value not expected for operation with no input model.");
            }
        }

        final HttpRequestTransmutingProxy requestTransmuter = (HttpRequestTransmutingProxy) request.getAttribute(TransmutingProxy.INSTANCE);

        ByteValue payload = (ByteValue) requestTransmuter.transmute(job.getMetrics(), service, operation, inputModel, beanValue);

        /*empty payload is omitted for GET,HEAD,DELETE*/
        if(shouldOmitPayload(requestTransmuter.getVerb())) {
            // The body is discarded for these verbs whatever the transmuter produced.
            payload = new ByteValue(EMPTY_BYTES);
        }

        // A null byte array becomes empty, so the length check below cannot throw.
        if (payload.getBytes() == null || payload.getBytes().length == 0) {
            payload = new ByteValue(EMPTY_BYTES);
        }

        // Accept is always set. The content type is set only when a body is actually sent.
        request.setAttribute(HTTP_ACCEPT, contentType);
        if(payload.getBytes().length > 0) {
            request.setAttribute(HTTP_CONTENT, contentType);
        }

        request.setAttribute(HttpConstant.HTTP_VERB, requestTransmuter.getVerb());

        request.setAttribute(HTTP_HEADERS, requestTransmuter.getHeaders());

        // leave out the target header
        request.setAttribute(OMIT_TARGET_HEADER, TRUE);

        // request parameters
        final StringBuilder fullUri = new StringBuilder();
        // baseUri must be non-empty, since charAt(length - 1) throws on an empty string. A base of
        // "/svc" with URI "items" gives "/svc/items", and "/svc/" gives the same result.
        fullUri.append(baseUri);
        if (baseUri.charAt(baseUri.length() - 1) != '/') {
            fullUri.append("/");
        }

        fullUri.append(requestTransmuter.getUri());

        request.setAttribute(HTTP_URI, fullUri.toString());
        log.debug("Full URI " + fullUri.toString());
        // The bean value is replaced only at the end, after the transmuter has consumed it.
        request.setValue(payload);
    }

    /**
     * Take the response and turn it into a Value object.
     *
     * @param job the job to handle.
     */
    @Override
    public void after(Job job) {
        Reply reply = job.getReply();

        // A reply that already holds a BeanValue is left as it is. Only raw response content is
        // transmuted.
        if (reply.getValue() instanceof BeanValue) {
            return;
        }

        final ServiceModel service =
                job.getAttribute(SERVICE_INTERFACE_MODEL);
        final OperationModel operation =
                job.getAttribute(SERVICE_OPERATION_MODEL);
        Model outputModel =
                job.getModelIndex().getModel(operation.getOutput());

        // The reply must carry HTTP_HEADERS, because httpHeaders is dereferenced unconditionally
        // below.
        Integer status = reply.getAttribute(HTTP_STATUS_CODE);
        HttpHeaders httpHeaders = reply.getAttribute(HTTP_HEADERS);
        Value contentValue = reply.getValue();

        HttpResponseTransmutingProxy responseTransmuter =
                (HttpResponseTransmutingProxy) reply.getAttribute(TransmutingProxy.INSTANCE);
        // set the headers and status before we do the transmuting
        responseTransmuter.setHeaders(httpHeaders);
        // The transmuter reads the status and headers during transmute(), so they must be set
        // first.
        responseTransmuter.setStatusCode(status);

        // The exception type can be taken from the x-amzn-ErrorType header
        CharSequence errorCode = httpHeaders.getValue("x-amzn-ErrorType");
        // An error header replaces the operation's output model. The qualified name is tried
        // first, then the unqualified name. If both miss, outputModel ends up null rather than
        // falling back to the operation output.
        if(errorCode != null) {
            // We know about the special exception
            outputModel = JSON_TRAITS_INDEX.getModel(errorCode.toString());

            // support JSON services that use unqualified names for errortype headers
            if (outputModel == null) {
                outputModel = handleUnqualifiedErrorType(errorCode.toString(), operation, job.getModelIndex());
            }
        }

        BeanValue subValue = (BeanValue) responseTransmuter.transmute(
                job.getMetrics(), service, operation, outputModel, contentValue);
        // The decoded value is set before the status-code handling, which gets both the raw
        // content and the decoded bean.
        reply.setValue(subValue);

        // Handle default status code logic
        DefaultErrorStatusCodeHandlerUtil.handleDefaultStatusCode(status, contentValue, subValue);
    }

    /**
     * Resolves an error type from the "x-amzn-ErrorType" header by its unqualified name against the errors
     * declared by the operation, caching the result per operation.
     */
    private Model handleUnqualifiedErrorType(
            final String errorType,
            final OperationModel operation,
            final ModelIndex modelIndex) {
        // For example, "ns#Throttling:extra" becomes "Throttling". It is matched against the names
        // of the operation's declared errors, and each operation has its own cache entry.
        final String unqualifiedErrorType = unqualify(errorType);
        // Try looking for the error type in our cache
        final UnqualifiedErrorValue value;
        try {
            // Zero matches or more than one match both cache an empty value. Only a single
            // unambiguous match yields an id.
            value = UNQUALIFIED_ERROR_CACHE.get(new UnqualifiedErrorKey(operation.getId(), unqualifiedErrorType),
                    () -> {
                        // Try to find matching error(s)
                        final Set<Model.Id> operationErrors = new HashSet<>();

                        for (final Model.Id errorId : operation.getErrors()) {
                            if (unqualifiedErrorType.equals(errorId.getName())) {
                                operationErrors.add(errorId);
                            }
                        }

                        if (operationErrors.isEmpty()) {
                            // We tried and failed to find a match, cache this result and return null
                            return UnqualifiedErrorValue.empty();
                        }

                        if (operationErrors.size() > 1) {
                            // We can't determine which error type to match, so we return empty so that we fall
                            // back to the unknown exception behavior
                            log.debug("More than one error type matches {}, falling back to unknown exception behavior:"
                                    + " {}", errorType, operationErrors);
                            return UnqualifiedErrorValue.empty();
                        }

                        return new UnqualifiedErrorValue(operationErrors.iterator().next());
                    });
        } catch (final ExecutionException e) {
            // A failing loader is treated the same as no match.
            return null;
        }

        if (value.value == null) {
            return null;
        }

        // The cached id is resolved against the job's model index, so this can still return null.
        return modelIndex.getModel(value.value);
    }

    /**
     * return true if HTTP verb is GET, HEAD or DELETE, otherwise false
     * @param verb HTTP request verb
     */
    private static boolean shouldOmitPayload(final String verb) {
        // The comparison ignores case, and a null verb returns false.
        return "GET".equalsIgnoreCase(verb) || "HEAD".equalsIgnoreCase(verb) || "DELETE".equalsIgnoreCase(verb);
    }

    /**
     * This method returns the unqualified (without namespace) of the passed in error type.
     * Anything from the first ":" on is dropped, then anything up to and including the first "#".
     *
     * @param errorType the string to unqualify
     * @return the unqualified version of the passed in error type
     */
    @VisibleForTesting
    static String unqualify(final String errorType) {
        // The cut at the first ':' comes before the cut after the first '#'. For example,
        // "a.b#Err:x" becomes "a.b#Err" and then "Err". A null argument throws.
        String unqualifiedErrorType = errorType;
        int mark = unqualifiedErrorType.indexOf(":");
        if (mark != -1) {
            unqualifiedErrorType = unqualifiedErrorType.substring(0, mark);
        }

        mark = unqualifiedErrorType.indexOf("#");
        if (mark != -1) {
            unqualifiedErrorType = unqualifiedErrorType.substring(mark + 1);
        }

        return unqualifiedErrorType;
    }

    /**
     * A cache key for error types which are matched on short name.
     */
    static class UnqualifiedErrorKey {
        /**
         * operationId must be non-null, because equals() dereferences it.
         */
        private final Model.Id operationId;
        private final String errorType;

        UnqualifiedErrorKey(final Model.Id operationId, final String errorType) {
            this.operationId = operationId;
            this.errorType = unqualify(errorType);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            final UnqualifiedErrorKey that = (UnqualifiedErrorKey) o;
            return operationId.equals(that.operationId) && errorType.equals(that.errorType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(operationId, errorType);
        }
    }

    /**
     * A cache value for error types which are matched on short name. {@link UnqualifiedErrorValue} holds a reference
     * to a nullable value, which will either be null, indicating that we tried and failed to find a match,
     * or a matching Model ID.
     */
    static class UnqualifiedErrorValue {
        /**
         * Shared sentinel for "no match". The cache cannot hold null values, so misses are stored
         * wrapped in this object.
         */
        private static final UnqualifiedErrorValue EMPTY = new UnqualifiedErrorValue(null);

        final Model.Id value;

        UnqualifiedErrorValue(final Model.Id value) {
            this.value = value;
        }

        static UnqualifiedErrorValue empty() {
            return EMPTY;
        }
    }
}

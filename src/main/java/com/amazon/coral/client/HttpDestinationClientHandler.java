package com.amazon.coral.client;

import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.http.BasicHttpHeaders;
import com.amazon.coral.service.http.HttpHeaders;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets the destination on the request. If a custom URI is set on the request via HttpConstant.HTTP_URI_CUSTOM it is
 * used; otherwise the default {@link HttpEndpoint} is used. Also ensures the request has an HTTP headers attribute.
 */
public class HttpDestinationClientHandler extends AbstractHandler {
    /**
     * Log for logging.
     */
    private final Logger log = LogManager.getLogger(HttpDestinationClientHandler.class);

    /**
     * Default Endpoint.
     */
    private HttpEndpoint defaultHttpEndpoint;

    /**
     * Constructor. Any request for which a custom uri isn't specified will use this default uri.
     *
     * @param uri the destination uri.
     */
    public HttpDestinationClientHandler(CharSequence uri) {
        // The default URI is parsed once here and reused for every request that has no custom URI.
        defaultHttpEndpoint = new HttpEndpoint(uri);
    }

    @Override
    public void before(Job job) {
        Request request = job.getRequest();
        HttpEndpoint endpoint = getEndpoint(request);

        // When the endpoint has no URI, the attribute is set to null rather than left unset.
        request.setAttribute(HttpConstant.HTTP_URI,
                endpoint.getUri() == null ? null : endpoint.getUri().toString());
        request.setAttribute(HttpConstant.HTTP_USING_SSL, endpoint.isSecure());
        request.setAttribute(HttpConstant.HTTP_HOST, endpoint.getHost());

        HttpHeaders headers = request.getAttribute(HttpConstant.HTTP_HEADERS);

        // Existing headers are kept. An empty set is added only when none exist, so the attribute
        // is never null after this handler runs.
        if (null == headers) {
            request.setAttribute(HttpConstant.HTTP_HEADERS, new BasicHttpHeaders());
        }
    }

    private HttpEndpoint getEndpoint(Request request) {
        CharSequence customUri = request.getAttribute(HttpConstant.HTTP_URI_CUSTOM);

        if (customUri == null) {
            return defaultHttpEndpoint;
        } else {
            // A custom URI is parsed on every request that carries one.
            return new HttpEndpoint(customUri);
        }
    }
}

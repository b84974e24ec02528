/*
 * Builds an Apache HttpClient request from attributes that earlier handlers set on the request:
 * the URI (rewritten by a protocol URI modifier when one is set), the verb, headers, a byte body
 * and an optional proxy. Connect and response timeouts come from the job's remaining TTL. The
 * response is copied into the reply inside the response handler, which reads the body before the
 * client releases the connection. Transport exceptions become the client's HTTP failure types. One
 * client instance serves every job this handler runs.
 */
package com.amazon.coral.client;

import com.amazon.coral.core.instrumentation.InstrumentPoint;
import com.amazon.coral.core.instrumentation.InstrumentPoints;
import com.amazon.coral.core.instrumentation.InstrumentUtil;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Identity;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.Reply;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.TTL;
import com.amazon.coral.service.http.BasicHttpHeaders;
import com.amazon.coral.service.http.HttpHeaders;
import com.amazon.coral.value.ByteValue;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.Timeout;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The last handler of an HTTP client chain: sends the request that the handlers before it prepared
 * and fills the reply with the response's status, headers and body, for their {@code after}.
 * Content codings are left to {@link com.amazon.coral.client.http.CompressionHandler}, and retries to
 * the dispatcher: the request is sent once.
 */
@InternalClientRuntimeFeatures(InternalClientRuntimeFeature.PROTOCOL_URI)
@InstrumentPoint(InstrumentPoints.BEFORE_HTTP_REQUEST_CREATED)
public class ApacheHttpHandler extends AbstractHandler {
    private static final Logger log = LogManager.getLogger(ApacheHttpHandler.class);

    /**
     * Content compression is off, so the client neither adds Accept-Encoding nor decodes bodies.
     * Automatic retries are off as well.
     */
    private final CloseableHttpClient client = HttpClients.custom().disableContentCompression()
            .disableAutomaticRetries().build();

    @Override
    public void before(final Job job) throws Throwable {
        InstrumentUtil.getClientInstrument().beforeHttpRequestCreation(job);
        final Request request = job.getRequest();

        String uri = request.getAttribute(HttpConstant.HTTP_URI);
        // The modifier, when present, rewrites the URI string before it is parsed. A string that
        // does not parse makes new URI throw, and the request is never sent.
        final InternalProtocolURI.Modifier modifier = InternalProtocolURI.getAccess().getModifier(request);
        if (modifier != null) {
            uri = modifier.getUri(uri);
        }
        final String verb = request.getAttribute(HttpConstant.HTTP_VERB);
        final HttpUriRequestBase http = new HttpUriRequestBase(verb == null ? "POST" : verb, new URI(uri));

        final HttpHeaders headers = request.getAttribute(HttpConstant.HTTP_HEADERS);
        if (headers != null) {
            // Every value of each header is added, so repeated headers keep all their values.
            for (final CharSequence name : headers.getHeaderNames()) {
                for (final CharSequence value : headers.getValues(name)) {
                    http.addHeader(name.toString(), value.toString());
                }
            }
        }
        // setHeader replaces same-named headers, so a Content-Type copied above is overridden
        // whenever HTTP_CONTENT is set.
        setHeader(http, "Content-Type", request.getAttribute(HttpConstant.HTTP_CONTENT));
        setHeader(http, "Accept", request.getAttribute(HttpConstant.HTTP_ACCEPT));
        final AuthTokenProxy auth = request.getAttribute(CallConstant.AUTH_TOKEN_PROXY);
        if (auth != null) {
            // Any Throwable from generateAuthorizationToken propagates out of before, and nothing
            // is sent.
            setHeader(http, "Authorization", auth.generateAuthorizationToken(request));
        }
        final Identity identity = request.getAttribute(CallConstant.CALLER_IDENTITY);
        if (identity != null) {
            setHeader(http, "x-amzn-Delegation", identity.getAttribute("http-delegation"));
        }
        // Only a ByteValue is sent as the body; any other value leaves the request without an
        // entity. The entity's content type is null because the header was set above.
        if (request.getValue() instanceof ByteValue) {
            http.setEntity(new ByteArrayEntity(((ByteValue) request.getValue()).getBytes(), null));
        }

        final RequestConfig.Builder config = RequestConfig.custom();
        final String proxy = request.getAttribute(HttpConstant.HTTP_PROXY_CUSTOM);
        if (proxy != null) {
            // HttpHost.create throws on a proxy string it cannot parse.
            config.setProxy(HttpHost.create(proxy));
        }
        final TTL ttl = job.getAttribute(Job.JOB_TTL);
        if (ttl != null) {
            // A TTL already spent still gets one millisecond, since a zero timeout means none.
            final Timeout timeout = Timeout.ofMilliseconds(Math.max(1, ttl.getTimeLeft()));
            // Each phase gets the whole remaining time. With 300 ms left, connecting may take up
            // to 300 ms, and the wait for data is also bounded by 300 ms. Without a TTL, the
            // client's defaults apply.
            config.setConnectTimeout(timeout).setResponseTimeout(timeout);
        }
        http.setConfig(config.build());

        log.debug("Sending {} {}", http.getMethod(), uri);
        final Reply reply = job.getReply();
        try {
            client.execute(http, response -> {
                final BasicHttpHeaders replyHeaders = new BasicHttpHeaders();
                for (final Header header : response.getHeaders()) {
                    replyHeaders.addValue(header.getName(), header.getValue());
                }
                reply.setAttribute(HttpConstant.HTTP_STATUS_CODE, response.getCode());
                reply.setAttribute(HttpConstant.HTTP_HEADERS, replyHeaders);
                // A response without an entity still yields a ByteValue, an empty one, so after
                // handlers always find bytes in the reply.
                reply.setValue(new ByteValue(response.getEntity() == null
                        ? new byte[0] : EntityUtils.toByteArray(response.getEntity())));
                return null;
            });
        } catch (final ConnectTimeoutException e) {
            // Both timeout types are IOExceptions, so they must be caught before the general
            // IOException clause. initCause keeps the original exception, and the cast restores
            // the type that initCause returns as Throwable.
            throw (HttpConnectionTimeoutException) new HttpConnectionTimeoutException(e.getMessage()).initCause(e);
        } catch (final SocketTimeoutException e) {
            throw (HttpTimeoutException) new HttpTimeoutException(e.getMessage()).initCause(e);
        } catch (final IOException e) {
            // toString puts the exception's class name into the message along with its text.
            throw (HttpFailureException) new HttpFailureException(e.toString()).initCause(e);
        }
    }

    /**
     * A null value is skipped, so an absent attribute leaves any header copied from HTTP_HEADERS
     * in place.
     */
    private static void setHeader(final HttpUriRequestBase http, final String name, final CharSequence value) {
        if (value != null) {
            http.setHeader(name, value.toString());
        }
    }
}

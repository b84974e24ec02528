package com.amazon.coral.service;

import com.amazon.coral.service.http.HttpHeaders;
import com.amazon.coral.value.ByteValue;

import java.io.InputStream;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.util.List;

import org.reactivestreams.Publisher;

/**
 * Constants used to pass optional HTTP head/body information into services.
 */
public interface HttpConstant {

    // -------------------------------------------------------------
    // Overriding of destination's address and port based on tcp/ip
    // -------------------------------------------------------------
    /**
     * The IP address of the host to which the request must be directly sent to. If this attribute is set, the HTTP-core
     * layer will use this value for the destination IP instead of deducing it from the DNS resolution.
     */
    Constant<String> TCPIP_OVERRIDE_HOST = new Constant<>(String.class, "IP address of the host to which the request "
            + "must be directly sent to. Overrides the DNS resolution.");

    /**
     * Scheme of the request to be set. (ex: https)
     */
    Constant<String> TCPIP_OVERRIDE_SCHEME = new Constant<>(String.class, "Scheme for the request sent directly to "
            + "overridden host and port");
    /**
     * The port number of the host to which the request must be directly sent to. If this attribute is set, the
     * HTTP-core layer will use this value for the destination port instead of deducing it from the URL.
     */
    Constant<Integer> TCPIP_OVERRIDE_PORT = new Constant<>(Integer.class, "Port of the host to which the request must "
            + "be directly sent to. Overrides the port from the URI.");

    // ------------------------------------------------------
    // Basic info about the area where the service sits
    // ------------------------------------------------------

    /**
     * A SOAPAction string extracted from the input, if present
     */
    Constant<String> HTTP_SOAP_ACTION = new Constant<>(String.class, "SOAPAction");

    /**
     * The authority section of the {@code Host:} header in the HTTP request.
     */
    Constant<String> HTTP_HOST = new Constant<>(String.class, "HTTP host");

    /**
     * The contents of the HTTP {@code User-Agent:} header field.
     */
    Constant<String> HTTP_USER_AGENT = new Constant<>(String.class, "HTTP User Agent");

    /**
     * The {@link SocketAddress} of the interface where this request was received
     */
    Constant<SocketAddress> HTTP_LOCAL_ADDRESS = new Constant<>(SocketAddress.class, "The socket address of the "
            + "interface on which the request was received");

    /**
     * The port of the HTTP request.
     */
    Constant<Integer> HTTP_PORT = new Constant<>(Integer.class, "HTTP port");

    /**
     * The protocol of the HTTP request.
     */
    Constant<String> HTTP_PROTOCOL = new Constant<>(String.class, "HTTP protocol");

    /**
     * The referrer (sic) from {@code Referer:} of the HTTP request.
     */
    Constant<String> HTTP_REFERRER = new Constant<>(String.class, "HTTP referer");

    /**
     * Supports customizing the HTTP URI at an inheriting (or previous) HTTP handler. This is an alternative to
     * overriding an HTTP handler.
     */
    Constant<String> HTTP_URI_CUSTOM = new Constant<>(String.class, "HTTP URI used to temporarily override HTTP_URI");

    /**
     * The HTTP proxy that should be used for this request.
     */
    Constant<String> HTTP_PROXY_CUSTOM = new Constant<>(String.class,
            "HTTP URI used to temporarily override the proxy");

    /**
     * The URI of the HTTP request.
     */
    Constant<String> HTTP_URI = new Constant<>(String.class, "HTTP uri");

    /**
     * The path component of the URI.
     */
    Constant<String> HTTP_URI_PATH = new Constant<>(String.class, "Path component of HTTP uri");

    /**
     * The HTTP version, either HTTP/1.1 or HTTP/1.0.
     */
    Constant<String> HTTP_VERSION = new Constant<>(String.class, "HTTP version (HTTP/1.0 or HTTP/1.1");

    /**
     * The original URI given in the request. This can be used in cases where the service has overriden the contents of
     * {@code HTTP_URI_CUSTOM} for its own purposes.
     */
    Constant<String> HTTP_ORIGINAL_URI = new Constant<>(String.class, "The unmodified HTTP URI provided in the " +
            "request");

    /**
     * The URL of the HTTP request: [protocol]://[host]:[port][uri]
     */
    Constant<String> HTTP_URL = new Constant<>(String.class, "HTTP url -- [protocol]://[host]:[port][uri]");

    /**
     * The invoked HTTP verb
     */
    Constant<String> HTTP_VERB = new Constant<>(String.class, "HTTP verb");

    /**
     * The request ID.
     */
    Constant<String> HTTP_REQUEST_ID = new Constant<>(String.class, "Request Id");

    /**
     * The status code of the HTTP response
     */
    Constant<Integer> HTTP_STATUS_CODE = new Constant<>(Integer.class, "HTTP status code");

    // ---------------------------------------------------------------------------------
    // The following constants are used for populating the standard HTTP header fields
    // ---------------------------------------------------------------------------------

    /**
     * The value of the {@code Accept:} HTTP header in the request.
     */
    Constant<String> HTTP_ACCEPT = new Constant<>(String.class, "HTTP 'Accept' header");

    /**
     * The value of the {@code Accept-Charset:} HTTP header in the request.
     */
    Constant<String> HTTP_ACCEPT_CHARSET = new Constant<>(String.class, "HTTP 'Accept-Charset' header");

    /**
     * The value of the {@code Accept-Encoding:} HTTP header in the request.
     */
    Constant<String> HTTP_ACCEPT_ENCODING = new Constant<>(String.class, "HTTP 'Accept-Encoding' header");

    /**
     * The value of the {@code Accept-Language:} HTTP header in the request.
     */
    Constant<String> HTTP_ACCEPT_LANGUAGE = new Constant<>(String.class, "HTTP 'Accept-Language' header");

    /**
     * The value of the {@code Content-Type:} HTTP header in the request or reply. Includes any
     * HTTP-specified parameters, such as the {@code charset} parameter.
     */
    Constant<String> HTTP_CONTENT = new Constant<>(String.class, "HTTP 'Content-Type' header used (used in both " +
            "request and reply)");

    /**
     * The value of the {@code charset} attribute of the {@code Content-Type:} HTTP header in the request.
     */
    Constant<String> HTTP_CONTENT_CHARSET = new Constant<>(String.class, "HTTP 'Charset' attribute of " +
            "'Content-Type' header");

    /**
     * The value of the {@code Content-Encoding:} HTTP header in the request.
     */
    Constant<String> HTTP_CONTENT_ENCODING = new Constant<>(String.class, "HTTP 'Content-Encoding' header");

    /**
     * The value of the {@code Content-Language:} HTTP header in the request.
     */
    Constant<String> HTTP_CONTENT_LANGUAGE = new Constant<>(String.class, "HTTP 'Content-Language' header");

    /**
     * The value of the {@code Content-MD5:} HTTP header in the request.
     */
    Constant<String> HTTP_CONTENT_MD5 = new Constant<>(String.class, "HTTP 'Content-MD5' header");

    /**
     * The actual remote IP address of the HTTP connection (the remote connect ip).
     */
    Constant<String> HTTP_ACTUAL_ADDRESS = new Constant<>(String.class, "Actual IP Address of the client");

    /**
     * The IP address of the client making the request.  This is generally the packet's source address; however, in
     * cases where requests are being proxied, the source address may be different than the actual client's IP address.
     * <p>
     * For example, requests may be HTTP-proxied through a CloudFront distribution to an EC2 host.  Recovering the
     * client's true IP address requires that the host interpret the {@code x-forwarded-for:} header supplied by the
     * proxy.
     */
    Constant<String> HTTP_REMOTE_ADDRESS = new Constant<>(String.class,
            "The IP address of the host connecting to this service. This can be the IP address of the "
                    + "User-Agent or an HTTP proxy. In many cases this will be the host talking"
                    + "directly to the Amazon owned front-end vip. Ensure that this is populated using"
                    + " the correct algorithm for your network topology.");

    /**
     * The IP address of the immediate client that your VIP/LB/proxy is forwarding the request for. This address may be
     * untrustworthy if your service is not behind a VIP, Load Balancer, or trusted proxy!
     */
    Constant<String> HTTP_LAST_X_FORWARDED_FOR_ADDRESS = new Constant<>(String.class, "The IP address of the " +
            "immediate client that your VIP/LB/proxy is forwarding the request for. Untrustworthy unless your service " +
            "is behind a VIP, Load Balancer, or trusted proxy");


    /**
     * All IP addresses found in the request's X-Forwarded-For headers, presented as a list in the order they were
     * found. Note that client IP addresses can easily be forged.
     */
    Constant<List<String>> HTTP_X_FORWARDED_FOR_ADDRESSES = new Constant(List.class,
            "WARNING: XFF headers can be easily spoofed! Comma-delimited list of all IP addresses provided in the " +
                    "request's x-forwarded-for headers");

    /**
     * The IP Address of the client, taken from the chain of X-Forwarded-For data.
     * It is NOT trusted unless your service lies behind a trusted front-end vip or you have a proxy setup that can
     * be trusted. Never use this value to make security decisions.
     */
    Constant<String> HTTP_CLIENT_IP = new Constant<>(String.class, "IP Address of the client as reported by "
            + "X-ForwardedFor headers");

    /**
     * The value of the {@code x-amzn-Delegation:} HTTP header in the request.
     */
    Constant<String> HTTP_DELEGATION = new Constant<>(String.class, "x-amzn-Delegation header");

    // ---------------------------------------------------------------------------------
    // Information provided by SSL
    // ---------------------------------------------------------------------------------
    /**
     * {@code true} if the request used HTTPS
     */
    Constant<Boolean> HTTP_USING_SSL = new Constant<>(Boolean.class, "Whether the request is secured with SSL");

    /**
     * Client's X509 Certificate Chain.  This attribute is present only if the request used HTTPS using client
     * authentication.
     */
    Constant<Certificate[]> HTTP_SSL_CERTIFICATES = new Constant<>(Certificate[].class, "Client's X509 Certificate " +
            "Chain. Present only if SSL is in use with client authentication");

    /**
     * Used SSL Cipher.  This attribute is present only if the request used SSL. ENUMERATED HERE:
     * https://www.openssl.org/docs/manmaster/apps/ciphers.html
     * e.g. 'TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256'
     */
    Constant<String> HTTP_TLS_CIPHER = new Constant<>(String.class, "SSL Cipher used - valid values enumerated here: "
            + "https://www.openssl.org/docs/manmaster/apps/ciphers.html e.g. "
            + "'TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256'");

    /**
     * Used SSL Version string This attribute is present only if the request used SSL. ENUMERATED HERE:
     * http://docs.oracle.com/javase/8/docs/technotes/guides/security/StandardNames.html
     * e.g. 'TLSv1.2'
     */
    Constant<String> HTTP_TLS_VERSION = new Constant<>(String.class, "SSL Version string -  valid values enumerated "
            + "here: http://docs.oracle.com/javase/8/docs/technotes/guides/security/StandardNames.html e.g. "
            + "'TLSv1.2'");

    // ---------------------------------------------------------------------------------
    // The following attributes are used by the client to pass in information for
    // use by the outbound proxy layer. It is equivalent to making a proxy call, but
    // configuring one's client to proxy to a specific destination.
    // The client paradigm as shown below is:
    // 1) This service
    // 2) The outbound proxy layer
    // 3) The destination
    // ---------------------------------------------------------------------------------

    /**
     * The host to which the outbound proxy should forward the request.
     */
    Constant<String> HTTP_PROXY_HOST = new Constant<>(String.class, "Destination host for proxied requests");

    /**
     * The port to which the outbound proxy should forward the request.
     */
    Constant<Integer> HTTP_PROXY_PORT = new Constant<>(Integer.class,
            "Destination port for proxied requests (optional)");

    /**
     * {@code true} if the destination for the proxied request will access the resource via SSL.
     */
    Constant<Boolean> HTTP_PROXY_USING_SSL = new Constant<>(Boolean.class,
            "whether destination for proxied requests uses SSL");

    /**
     * The URI for the HTTP request forwarded by the proxy to the destination.
     */
    Constant<String> HTTP_PROXY_URI = new Constant<>(String.class, "HTTP uri for proxied requests");

    // ---------------------------------------------------------------------------------
    // Other
    // ---------------------------------------------------------------------------------

    /**
     * All headers associated with the HTTP request or reply.
     */
    Constant<HttpHeaders> HTTP_HEADERS = new Constant<>(HttpHeaders.class, "HTTP Headers associated with the " +
            "request/reply");

    /**
     * HTTP input stream corresponding to the body content. Generally used to provide the request's content, but
     * could be used for the reply's content as well.
     */
    Constant<InputStream> HTTP_INPUT_STREAM = new Constant<>(InputStream.class, "InputStream for request or response");

    /**
     * The binary content of an HTTP request or reply.
     */
    Constant<ByteValue> HTTP_PAYLOAD_BYTES = new Constant<>(ByteValue.class, "HTTP content body bytes");

    /**
     * The streaming content for an HTTP request and reply.
     */
    Constant<InputStream> HTTP_PAYLOAD_STREAM = new Constant<>(InputStream.class, "The input stream containing the "
            + "payload bytes.");

    /**
     * The publisher of the binary content of an HTTP request or reply.
     */
    Constant<Publisher<ByteBuffer>> HTTP_PAYLOAD_PUBLISHER = new Constant(Publisher.class, "The publisher of the " +
            "payload bytes.");

    /**
     * The HTTP target for this request or reply.
     */
    Constant<String> HTTP_TARGET = new Constant<>(String.class, "HTTP target");

    /**
     * Whether or not the request payload has already been decompressed.
     */
    Constant<Boolean> HTTP_DECOMPRESSION = new Constant<>(Boolean.class,
            "whether decompression logic for the request payload is already processed");

    /**
     * Protocol header {@code x-amz-bsf-protocol} for indicating BsfGeneric Protocol.
     */
    Constant<String> HTTP_X_AMZ_BSF_PROTOCOL = new Constant<>(String.class,
            "x-amz-bsf-protocol header, for BsfGenericBatchProtocolAdapter");
}

/*
 * Computes a Base64 MD5 digest of a request's byte payload and stores it both as the
 * HTTP_CONTENT_MD5 request attribute and as a Content-MD5 header. computeAndSet is the entry point
 * and relies on compute, which reports an empty payload by returning null.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.http.BasicHttpHeaders;
import com.amazon.coral.service.http.HttpHeaders;
import com.amazon.coral.util.security.MessageDigestHelper;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static methods facilitating handling of Content-MD5 in an HTTP request.
 * <p>
 */
public class ContentMD5Helper {

    private static final Logger log = LogManager.getLogger(ContentMD5Helper.class);

    private static final String MESSAGE_DIGEST_ALGORITHM = "MD5";
    private static final String MESSAGE_ENCODING = "BASE64";

    private static final MessageDigestHelper mdHelper = new MessageDigestHelper(MESSAGE_DIGEST_ALGORITHM);

    static void computeAndSet(final Request request) {
        Value value = request.getValue();
        // Non-byte payloads get no digest, and the request is left unchanged.
        if (value instanceof ByteValue == false) {
            if (log.isDebugEnabled()) {
                log.debug("Payload value is not a ByteValue. Returning.");
            }
            return;
        }

        String digest = compute((ByteValue) value);
        // An empty body yields no digest, so neither the attribute nor the header is set.
        if (null != digest) {
            request.setAttribute(HttpConstant.HTTP_CONTENT_MD5, digest);

            // update the Content-MD5 header
            HttpHeaders httpHeaders = request.getAttribute(HttpConstant.HTTP_HEADERS);
            // The header container is created and stored on the request when absent so the header
            // is not lost.
            if (null == httpHeaders) {
                httpHeaders = new BasicHttpHeaders();
                request.setAttribute(HttpConstant.HTTP_HEADERS, httpHeaders);
            }
            httpHeaders.addValue("Content-MD5", digest);
        }
    }

    private static String compute(final ByteValue bytesToDigest) {
        byte[] bytesToSign = bytesToDigest.getBytes();
        if ((null != bytesToSign) && (bytesToSign.length == 0)) {
            return null;
        }

        // The encoding argument selects Base64 text output, the form written to the header.
        String digest = mdHelper.computeHash(bytesToSign, MESSAGE_ENCODING);
        if (log.isDebugEnabled()) {
            log.debug("Content-MD5 of the payload: " + digest);
        }
        return digest;
    }
}

/*
 * Adds an MD5 digest of the outgoing request body and checks the reply body against the
 * Content-MD5 header the reply carries. before delegates to ContentMD5Helper.computeAndSet unless
 * digest computation is switched off. after recomputes the Base64 MD5 of the reply bytes and
 * compares it with the header. The two flags are independent: one controls the outgoing digest,
 * the other whether a missing reply digest is an error.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.service.Handler;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.Reply;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.http.HttpHeaders;
import com.amazon.coral.service.http.InvalidMessageDigestException;
import com.amazon.coral.service.http.MissingMessageDigestException;
import com.amazon.coral.util.security.MessageDigestHelper;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * On the clientside, this handler will create content-md5 digest and add it to
 * the outgoing request, parses the content-md5 digest from the http
 * response and perform integrity check on the reply payload.
 * 
 */
public class ContentMD5ClientHandler implements Handler {

    private static final Logger log = LogManager.getLogger(ContentMD5ClientHandler.class);

    private static final MessageDigestHelper mdHelper = new MessageDigestHelper("MD5");

    /**
     * When false, a non-empty reply without Content-MD5 is accepted; a present but mismatching
     * header fails either way.
     */
    private boolean enforceIntegrityCheck = false;

    /**
     * Defaults to true, so requests carry a digest unless this is turned off.
     */
    private boolean computeDigest = true;

    public void setEnforceIntegrityCheck(final boolean enforceIntegrityCheck) {
        this.enforceIntegrityCheck = enforceIntegrityCheck;
    }

    public void setComputeDigest(final boolean computeDigest) {
        this.computeDigest = computeDigest;
    }

    @Override
    public void before(final Job job) throws Throwable {
        if (!computeDigest) {
            return;
        }
        Request request = job.getRequest();
        ContentMD5Helper.computeAndSet(request);
    }

    @Override
    public void after(final Job job) throws Throwable {
        Reply reply = job.getReply();
        Value value = reply.getValue();
        if (value == null) {
            log.debug("No reply payload found in response, can't check message digest");
            return;
        }
        // Non-byte replies are logged and accepted without any check.
        if (!(value instanceof ByteValue)) {
            log.error("Reply does not contain a byte value. Cannot compute message digest.");
            return;
        }

        byte[] payloadBytes = ((ByteValue) value).getBytes();
        int len = payloadBytes.length;

        HttpHeaders httpHeaders = reply.getAttribute(HttpConstant.HTTP_HEADERS);
        CharSequence actualDigest = httpHeaders.getValue("Content-MD5");
        // With no header, an empty body is always accepted and a non-empty one fails only when
        // enforceIntegrityCheck is set.
        if (actualDigest == null) {
            if (len == 0) {
                return;
            }
            if (!enforceIntegrityCheck) {
                return;
            }
            throw new MissingMessageDigestException("No Content-MD5 header was found in the response.");
        }
        // A header paired with an empty body fails regardless of enforceIntegrityCheck.
        if (len == 0) {
            throw new InvalidMessageDigestException(
                    "Found a valid Content-MD5 header in response, however, payload is zero bytes.");
        }
        // The digest is recomputed as Base64 so it can be compared in the same encoding the header
        // uses.
        CharSequence expectedDigest = mdHelper.computeHash(payloadBytes, "BASE64");
        if (!MessageDigestHelper.compare(actualDigest, expectedDigest, "BASE64")) {
            throw new InvalidMessageDigestException("Checksum computed over the response bytes does not match content-md5 header");
        }
    }
}

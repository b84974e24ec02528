package com.amazon.coral.service.http;

import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.Reply;
import com.amazon.coral.service.Request;
import com.amazon.coral.util.security.MessageDigestHelper;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This handler class performs following tasks..
 * <p/>
 * <ol>
 * <li>Computes content MD5 checksums over payload bytes retrieved from Reply
 * objects. The digest is added as an "HTTP Response header".
 * <li>Validates request payload against the Content-MD5 header, if any.
 * </ol>
 */
public class ContentMD5Handler extends AbstractHandler {

    private static final Logger log = LogManager
            .getLogger(ContentMD5Handler.class);

    /**
     * Digests are compared and emitted as Base64 text of the MD5 hash.
     */
    private static final String MESSAGE_DIGEST_ALGORITHM = "MD5";

    private static final String MESSAGE_ENCODING = "BASE64";

    /*
     * Disabled by default. Set to true to fail fast in case an HTTP request
     * arrives without a MD5 checksum.
     */
    private boolean enforceIntegrityCheck = Boolean.FALSE;

    /**
     * Enabled by default; when false, after() adds no Content-MD5 header.
     */
    private boolean computeDigest = Boolean.TRUE;

    /**
     * Used to setup the Handler to enforce content integrity check
     *
     * @param enforceIntegrityCheck When set to "true", this handler ensures
     *        that either the content is successfully "integrity checked", or
     *        "intergrity check" fails. This is to ensure that the Content-MD5
     *        header is mandatory on requests.
     */
    public void setEnforceIntegrityCheck(boolean enforceIntegrityCheck) {
        this.enforceIntegrityCheck = enforceIntegrityCheck;
    }

    public void setComputeDigest(boolean computeDigest) {
        this.computeDigest = computeDigest;
    }

    /**
     * Without a Content-MD5 header the request passes, unless enforcement is on, in which case
     * MissingMessageDigestException is thrown. A mismatched digest always throws
     * InvalidMessageDigestException.
     */
    @Override
    public void before(final Job job) throws Throwable {

        final Request request = job.getRequest();
        // Assumes the request carries an HttpHeaders attribute; a missing one fails at getValue.
        final HttpHeaders headers = request
                .getAttribute(HttpConstant.HTTP_HEADERS);
        final CharSequence expectedDigest = headers.getValue("Content-MD5");

        if (null == expectedDigest) {
            if (enforceIntegrityCheck) {
                throw new MissingMessageDigestException(
                        "No Content-MD5 header found in the request");
            }
            return;
        }

        // Check for empty bodies with computed digest if user has requested for
        // enforcing integrity check
        final ByteValue payloadByteValue = request
                .getAttribute(HttpConstant.HTTP_PAYLOAD_BYTES);
        final byte[] payloadBytes = payloadByteValue.getBytes();
        // Without enforcement an empty body is still checked, against the digest of zero bytes.
        if (expectedDigest != null && payloadBytes.length == 0 && enforceIntegrityCheck) {
            throw new InvalidMessageDigestException(
                    "Found a Content-MD5 header in request, "
                            + "however, payload is zero bytes.");
        }

        final MessageDigestHelper mdHelper = new MessageDigestHelper(
                MESSAGE_DIGEST_ALGORITHM);
        final byte[] actualDigest = mdHelper.computeHash(payloadBytes);
        if (!MessageDigestHelper.compare(expectedDigest, actualDigest,
                MESSAGE_ENCODING)) {
            // The hash is computed a second time, in Base64, only so it can be logged.
            if (log.isDebugEnabled()) {
                log
                        .debug("Content-MD5 of the incoming request doesn't match "
                                + "the digest computed over the payload bytes.");
                log.debug("Expected digest: " + expectedDigest);
                log.debug("Actual digest: "
                        + mdHelper.computeHash(payloadBytes, MESSAGE_ENCODING));
            }
            throw new InvalidMessageDigestException(
                    "Content-MD5 of the incoming request doesn't match "
                            + "the digest computed over the payload bytes.");
        }
    }

    /**
     * Adds Content-MD5 to the reply. Skipped when digests are disabled, when the reply is not a
     * ByteValue, or when it is empty.
     */
    @Override
    public void after(final Job job) throws Throwable {

        if (!computeDigest) {
            return;
        }

        final Reply response = job.getReply();
        final Value value = response.getValue();

        if (!(value instanceof ByteValue)) {
            log
                    .error("Cannot compute message digest, reply is not a byte value");
            return;
        }

        final ByteValue byteValue = (ByteValue) value;
        final byte[] payloadBytes = byteValue.getBytes();
        if (payloadBytes.length == 0) {
            if (log.isDebugEnabled()) {
                log.debug("Response payload is empty (0 bytes in length). "
                        + "Returning without computing Content-MD5 header");
            }
            return;
        }

        final MessageDigestHelper mdHelper = new MessageDigestHelper(
                MESSAGE_DIGEST_ALGORITHM);
        final CharSequence digest = mdHelper.computeHash(payloadBytes,
                MESSAGE_ENCODING);

        HttpHeaders httpHeaders = response
                .getAttribute(HttpConstant.HTTP_HEADERS);

        // Creates and attaches headers when the reply has none, so the digest is not lost.
        if (null == httpHeaders) {
            httpHeaders = new BasicHttpHeaders();
            response.setAttribute(HttpConstant.HTTP_HEADERS, httpHeaders);
        }

        httpHeaders.addValue("Content-MD5", digest);
    }
}

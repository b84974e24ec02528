package com.amazon.coral.service.http;

import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.Reply;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.RequestAbortedException;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A handler that implements the Server part of the AMZ RPC content encoding scheme.
 * <p>
 * Note:
 * The CompressionHelper class throws an IllegalArgumentException if the decompression goes over the max size;
 * this handler turns it into a RequestAbortedException.
 *
 */
public class CompressionHandler extends AbstractHandler {
    private static final Logger log = LogManager.getLogger(CompressionHandler.class);

    private final CompressionHelper compressionHelper;
    /**
     * -1 means not set. The setter rejects values <= 0, so -1 only ever comes from this default
     * and is passed to compress as is.
     */
    private int minCompressionSize = -1;
    private boolean disableDecompression = false;

    private final static String CONTENT_ENCODING_HEADER = "Content-Encoding";

    /**
     * Instantiates a compression handler that will use the default compressionMinSize setting.
     */
    public CompressionHandler() {
        compressionHelper = new CompressionHelper();
    }

    /**
     * Instantiates a compression handler with a max decompression size of uncompressedMaxSize, and the default
     * compressionMinSize setting.
     *
     * @param uncompressedMaxSize See {@link CompressionHelper#CompressionHelper(long)}.
     */
    public CompressionHandler(final long uncompressedMaxSize) {
        compressionHelper = new CompressionHelper(uncompressedMaxSize);
    }

    /**
     * If compression is enabled, the compressionMinSize is the minimum size in bytes the output needs to be before
     * compression kicks in.
     */
    public void setCompressionMinSize(int compressionMinSize) {
        if (compressionMinSize <= 0 ) {
            throw new IllegalArgumentException();
        }
        this.minCompressionSize = compressionMinSize;
    }

    /**
     * Disables decompression of incoming requests if set.
     * <p>
     * Used when the service wants to handle the decompression itself.
     *
     * @param disableDecompression {@code true} if we want to disable decompression, {@code false} otherwise. Defaults
     *                             to {@code false}.
     */
    public void setDisableRequestDecompression(boolean disableDecompression) {
        this.disableDecompression = disableDecompression;
    }

    /**
     * Processes the request, decompresses the request payload.
     *
     * @throws RequestAbortedException if the uncompressed request exceeds the max size.
     */
    @Override
    public void before(Job job) throws Throwable {

        // When disabled, the request value is left compressed, exactly as received.
        if (disableDecompression) {
            if (log.isDebugEnabled()) {
                log.debug("Request decompression not enabled, returning.");
            }
            return;
        }

        Request request = job.getRequest();

        HttpHeaders httpHeaders = request.getAttribute(HttpConstant.HTTP_HEADERS);
        if(httpHeaders == null) {
            return;
        }

        // Skip the "amz-1.0" marker and use the first other Content-Encoding entry.
        CharSequence contentEncoding = null;
        Iterable<CharSequence> contentEncodings = httpHeaders.getSeparatedValues(CONTENT_ENCODING_HEADER);

        // A null result means the request has no Content-Encoding header at all.
        if(contentEncodings == null) {
            if(log.isDebugEnabled()) {
                log.debug("No " + CONTENT_ENCODING_HEADER + " header found in the request");
            }
            return;
        }

        // "amz-1.0" is skipped, ignoring case, and only the first other coding is used. "amz-1.0,
        // gzip" picks gzip, while "amz-1.0" alone leaves the request untouched.
        for(CharSequence c : contentEncodings) {
            if(!c.toString().equalsIgnoreCase("amz-1.0")) {
                contentEncoding = c;
                break;
            }
        }

        if(contentEncoding == null) {
            if(log.isDebugEnabled()) {
                log.debug("No " + CONTENT_ENCODING_HEADER + " header found in the request");
            }
            return;
        }

        Value v = request.getValue();
        // Only ByteValue payloads are decompressed; any other value passes through unchanged.
        if (!(v instanceof ByteValue)) {
            // Skip decompression processing if the request doesn't seem to
            // have a regular value.
            log.debug("Request does not contain a ByteValue, skipping decompression processing");
            return;
        }

        ByteValue decompressedValue = (ByteValue) v;
        if (log.isDebugEnabled()) {
            log.debug("Payload length before decompression: " + decompressedValue.getBytes().length);
        }

        try {
            decompressedValue =
                    compressionHelper.decompress(job, contentEncoding, decompressedValue);
        } catch (IllegalArgumentException e) {
            log.info("Error in decompression", e);
            throw new RequestAbortedException("Uncompressed request exceeds max size.");
        }

        if (log.isDebugEnabled()) {
            log.debug("Payload length after decompression: " + decompressedValue.getBytes().length);
        }

        // update the request value
        request.setValue(decompressedValue);
    }

    /**
     * Processes the reply, adding compression if the inbound request allows it.
     *
     * @throws Throwable if the server encounters a compression error.
     */
    @Override
    public void after(Job job) throws Throwable {

        Request request = job.getRequest();
        Reply reply = job.getReply();

        // Only ByteValue replies are compressed; any other reply is left alone.
        Value v = reply.getValue();
        if (!(v instanceof ByteValue)) {
            if (log.isDebugEnabled()) {
                log.debug("Reply doesn't contain a byte value. Skipping compression processing");
            }
            return;
        }

        HttpHeaders httpHeaders = request.getAttribute(HttpConstant.HTTP_HEADERS);

        if (httpHeaders == null) {
            return;
        }

        // getValue returns only the first stored Accept-Encoding value, so additional
        // Accept-Encoding header lines are not considered.
        CharSequence acceptableEncoding = httpHeaders.getValue("Accept-Encoding");

        if (acceptableEncoding == null) {
            return;
        }

        // A header set is created if the reply has none, so the helper always has one to write
        // into.
        HttpHeaders responseHttpHeaders = reply.getAttribute(HttpConstant.HTTP_HEADERS);
        if (responseHttpHeaders == null) {
            responseHttpHeaders = new BasicHttpHeaders();
            reply.setAttribute(HttpConstant.HTTP_HEADERS, responseHttpHeaders);
        }

        byte[] encodedBytes = compressionHelper.compress(responseHttpHeaders,
                                                         acceptableEncoding, (ByteValue) v,
                                                         minCompressionSize);
        // The reply value is always replaced with whatever compress returns.
        reply.setValue(new ByteValue(encodedBytes));
    }
}

/*
 * Compresses outgoing request payloads and decompresses incoming reply payloads for HTTP calls.
 * before adds the Accept-Encoding header when one is configured. When request compression is on
 * and the payload is a ByteValue at least minCompressionSize bytes long, it then runs compress
 * once per configured coding and sets Content-Encoding. after reads the reply's Content-Encoding,
 * picks one coding and lets decompress replace the reply value. The setters check names through
 * parse and validateGetContentCodingSplits, and within this class only setContentEncoding updates
 * contentEncoding and contentCodingSplits, always together.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.client.ServiceFailure;
import com.amazon.coral.service.http.CompressionEngine;
import com.amazon.coral.service.http.CompressionSelectionException;
import com.amazon.coral.service.http.ContentCoding;
import com.amazon.coral.service.http.DecompressionEngine;
import com.amazon.coral.service.http.Encoding;
import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.InternalFailure;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.Reply;
import com.amazon.coral.service.Request;
import com.amazon.coral.service.http.BasicHttpHeaders;
import com.amazon.coral.service.http.HttpHeaders;
import com.amazon.coral.value.ByteValue;
import com.amazon.coral.value.Value;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CompressionHandler is responsible for supporting request payload compression
 * and response payload decompression
 *
 */
public class CompressionHandler extends AbstractHandler {

    private static final Logger log = LogManager.getLogger(CompressionHandler.class);

    private static String CONTENT_ENCODING_HEADER = "Content-Encoding";
    private static String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    /**
     * Default threshold in bytes; payloads shorter than this are sent uncompressed.
     */
    private static int DEFAULT_COMPRESSION_MIN_SIZE = 2048;

    /**
     * A null value means no Accept-Encoding header is sent; setAcceptEncoding produces null from a
     * blank string.
     */
    private String acceptEncoding = "gzip";
    /**
     * A null value disables request compression entirely; it must stay in step with
     * contentCodingSplits.
     */
    private String contentEncoding = "gzip";

    /**
     * Parsed form of contentEncoding, one entry per comma-separated name in the same order; the
     * default matches the default gzip header value.
     */
    ContentCoding[] contentCodingSplits = { ContentCoding.select(new Encoding("gzip", 0)) };

    //Response decompression is enabled by default.

    private int minCompressionSize = DEFAULT_COMPRESSION_MIN_SIZE;

    /**
     * Default constructor. Use setXYZ methods on the object before adding to the service.
     */
    public CompressionHandler() {
        super();
    }

    /**
     * Constructor
     *
     * @param acceptEncoding
     * @param contentEncoding
     */
    public CompressionHandler(String acceptEncoding, String contentEncoding) {
        // A null argument keeps the gzip default, whereas an empty or blank string reaches the
        // setter and disables that direction.
        if (acceptEncoding != null) {
            this.setAcceptEncoding(acceptEncoding);
        }
        if (contentEncoding != null) {
            this.setContentEncoding(contentEncoding);
        }
    }

    /**
     * Constructor
     *
     * @param acceptEncoding
     * @param contentEncoding
     * @param size
     */
    public CompressionHandler(String acceptEncoding, String contentEncoding, final int size) {
        this(acceptEncoding, contentEncoding);
        // The size is assigned directly, so unlike setMinCompressionSize it is not range-checked;
        // a value of zero or less makes before compress byte payloads of any length.
        minCompressionSize = size;
    }

    /**
     * Sets Accept-Encoding header in the request
     *
     * @param acceptEncoding
     */
    public void setAcceptEncoding(String acceptEncoding) {
        if (acceptEncoding == null) {
            throw new NullPointerException("acceptEncoding must not be null");
        }
        final String trimmed = acceptEncoding.trim();
        // A blank value disables the header rather than being rejected.
        if (trimmed.isEmpty()) {
            this.acceptEncoding = null;
            return;
        }
        String[] acceptEncodingSplits = parse(trimmed);
        // The parsed codings are only used to reject unknown names here, before the field changes;
        // the header is sent as the trimmed string.
        validateGetContentCodingSplits(acceptEncodingSplits);
        this.acceptEncoding = trimmed;
    }

    /**
     * Sets Content-Encoding header in the request
     *
     * @param contentEncoding
     */
    public void setContentEncoding(final String contentEncoding) {
        if (contentEncoding == null) {
            throw new NullPointerException("contentEncoding must not be null");
        }
        final String trimmed = contentEncoding.trim();
        // A blank value turns request compression off: before returns once it sees the null field,
        // and the codings array is emptied to match.
        if (trimmed.isEmpty()) {
            this.contentEncoding = null;
            contentCodingSplits = new ContentCoding[0];
            return;
        }
        String[] contentEncodingStringSplits = parse(trimmed);
        // An unknown coding throws IllegalArgumentException before any field changes. When that
        // happens, the previous header value and codings remain in use.
        contentCodingSplits = validateGetContentCodingSplits(contentEncodingStringSplits);
        this.contentEncoding = trimmed;
    }

    /**
     * Sets minimum size of payload, from which on payload is compressed
     *
     * @param minCompressionSize
     *              payload size in bytes
     */
    public void setMinCompressionSize(int minCompressionSize) {
        // Zero and negative thresholds are rejected here, even though before would treat them as
        // compress-everything.
        if (minCompressionSize <= 0) {
            throw new IllegalArgumentException();
        }
        this.minCompressionSize = minCompressionSize;
    }

    /**
     *
     * @return the Accept-Encoding value, or null if disabled.
     */
    public String getAcceptEncoding() {
        return acceptEncoding;
    }

    /**
     *
     * @return the Content-Encoding value, or null if disabled.
     */
    public String getContentEncoding() {
        return contentEncoding;
    }

    /**
     *
     * @return the threshold from which on the payload should be compressed
     */
    public int getMinCompressionSize() {
        return minCompressionSize;
    }

    /**
* @see com.amazon.coral.service.AbstractHandler#before(com.amazon.coral.service.Job)
*/
    @Override
    public void before(Job job) throws Throwable {
        Request request = job.getRequest();
        Metrics metrics = job.getMetrics();
        HttpHeaders httpHeaders = request.getAttribute(HttpConstant.HTTP_HEADERS);

        // Headers are created and stored on the request when absent so that the values added below
        // travel with the request.
        if (httpHeaders == null) {
            if (log.isDebugEnabled()) {
                log.debug("Http Header is null. Creating new http header.");
            }
            httpHeaders = new BasicHttpHeaders();
            request.setAttribute(HttpConstant.HTTP_HEADERS, httpHeaders);
        }

        if (acceptEncoding != null) {
            if (log.isDebugEnabled()) {
                log.debug("Response Decompression Enabled. Adding Accept-Encoding = " + acceptEncoding);
            }
            // Accept-Encoding is added even when request compression is disabled or the payload is
            // skipped below.
            httpHeaders.addValue(ACCEPT_ENCODING_HEADER, acceptEncoding);
        }

        if (contentEncoding == null) {
            if (log.isDebugEnabled()) {
                log.debug("Request compression Disabled. Returning.");
            }
            return;
        }

        Value v = request.getValue();

        // Only raw byte payloads can be compressed; any other value type is sent as is.
        if (v instanceof ByteValue == false) {
            if (log.isDebugEnabled()) {
                log.debug("Request != byte value. Skipping compression.");
            }
            return;
        }

        ByteValue bv = (ByteValue) v;
        byte[] payloadBytes = bv.getBytes();

        // Example with the default 2048: a 1000-byte payload is sent uncompressed, while a
        // 2048-byte one is compressed because only lengths strictly below the threshold are
        // skipped.
        if (minCompressionSize > 0 && payloadBytes.length < minCompressionSize) {
            if (log.isDebugEnabled()) {
                log.debug("Threshold not met to compress; Threshold: " + minCompressionSize + "; Payload Size: " + payloadBytes.length);
            }
            return;
        }

        long start = System.nanoTime();
        int uncompressedRequestPayload = payloadBytes.length;

        // Size counts for individual stages are recorded only with debug logging on; the totals at
        // the end are always recorded.
        if (log.isDebugEnabled()) {
            metrics.addCount("UncompressedRequestPayload", uncompressedRequestPayload, Unit.ONE);
        }

        // Codings are applied from the last listed to the first, each compress call taking the
        // previous output, so for a header "A,B" coding B runs first and A then compresses B's
        // result. IDENTITY and ANY entries pass the bytes through unchanged.
        for (int i = contentCodingSplits.length - 1; i >= 0; i--) {
            if (contentCodingSplits[i] == ContentCoding.IDENTITY ||
                    contentCodingSplits[i] == ContentCoding.ANY) {
                if (log.isDebugEnabled()) {
                    log.debug("Skipping : Identity");
                }
            } else {
                bv = compress(job, contentCodingSplits[i], bv);
            }
        }

        // The Content-Encoding header lists the comma separated encodings,
        // which are applied in last to first fashion
        httpHeaders.addValue(CONTENT_ENCODING_HEADER, contentEncoding);
        // This and the header above happen only after every coding has succeeded; an exception
        // from compress leaves the request payload and Content-Encoding unchanged, though
        // Accept-Encoding is already added.
        request.setValue(bv);

        long end = System.nanoTime();
        int compressedRequestPayload = bv.getBytes().length;

        if (log.isDebugEnabled()) {
            metrics.addCount("CompressedRequestPayload", compressedRequestPayload, Unit.ONE);
            metrics.addTime("RequestCompressTime", Math.max(0, (end - start)), SI.NANO(SI.SECOND));
        }
        metrics.addTime("TotalCompressionTime", Math.max(0, (end - start)), SI.NANO(SI.SECOND));
        // The delta is original minus compressed size, e.g. 5000 bytes down to 1200 records 3800;
        // it goes negative when compression enlarges the payload.
        metrics.addCount("CompressPayloadDelta", uncompressedRequestPayload - compressedRequestPayload, Unit.ONE);
    }

    /**
     * @see com.amazon.coral.service.AbstractHandler#after(com.amazon.coral.service.Job)
     */
    @Override
    public void after(Job job) throws Throwable {
        Reply reply = job.getReply();
        Value v = reply.getValue();
        Metrics metrics = job.getMetrics();
        HttpHeaders httpHeaders = reply.getAttribute(HttpConstant.HTTP_HEADERS);

        // Without reply headers there is no Content-Encoding to act on, so the payload is left as
        // received.
        if (httpHeaders == null) {
            if (log.isDebugEnabled()) {
                log.debug("Response Http Header is NULL. Returning.");
            }
            return;
        }

        Iterable<CharSequence> contentEncodings = httpHeaders.getSeparatedValues(CONTENT_ENCODING_HEADER);
        CharSequence contentEncoding = null;

        if (contentEncodings == null) {
            if (log.isDebugEnabled()) {
                log.debug("No Content-Encoding header found in the request");
            }
            return;
        }
        // Only the first coding that is not amz-1.0 (compared case-insensitively) is used, and any
        // later ones are ignored; for values amz-1.0 then gzip, gzip is chosen.
        for (CharSequence c : contentEncodings) {
            if (!c.toString().equalsIgnoreCase("amz-1.0")) {
                contentEncoding = c;
                break;
            }
        }
        // A header with no usable value, or only amz-1.0, leaves the payload as received.
        if (contentEncoding == null) {
            if (log.isDebugEnabled()) {
                log.debug("Content-Encoding is empty. Returning.");
            }
            return;
        }

        if (v instanceof ByteValue == false) {
            log.debug("Response was not a compressed ByteValue. Skipping compression.");
            return;
        }

        ByteValue bv = (ByteValue) v;
        byte[] payloadBytes = bv.getBytes();

        Encoding e = new Encoding(contentEncoding.toString(), 0);
        ContentCoding c = ContentCoding.select(e);
        // Unlike the setters, which throw IllegalArgumentException for unknown names, an unknown
        // reply coding becomes a ServiceFailure wrapping InternalFailure.
        if (c == null) {
            throw new ServiceFailure(new InternalFailure("Invalid compression technique for Response : " + contentEncoding.toString()));
        }
        if (c == ContentCoding.IDENTITY ||
                c == ContentCoding.ANY) {
            if (log.isDebugEnabled()) {
                log.debug("Identity encoding selected; skipping compression processing");
            }
            return;
        }

        int compressedResponsePayload = payloadBytes.length;
        if (log.isDebugEnabled()) {
            metrics.addCount("CompressedResponsePayload", compressedResponsePayload, Unit.ONE);
        }

        long start = System.nanoTime();
        // decompress writes its result straight into the reply, which is why the uncompressed size
        // below is read back from the reply rather than returned.
        decompress(job, c, payloadBytes);

        long end = System.nanoTime();
        long uncompressedResponsePayload = ((ByteValue) reply.getValue()).getBytes().length;

        if (log.isDebugEnabled()) {
            metrics.addCount("UncompressedResponsePayload", uncompressedResponsePayload, Unit.ONE);
            metrics.addTime("ResponseDecompressTime", Math.max(0, (end - start)), SI.NANO(SI.SECOND));
        }
        metrics.addTime("TotalCompressionTime", Math.max(0, (end - start)), SI.NANO(SI.SECOND));
        // The delta is decompressed minus received size, e.g. 1200 bytes expanding to 5000 records
        // 3800.
        metrics.addCount("DecompressPayloadDelta", uncompressedResponsePayload - compressedResponsePayload, Unit.ONE);
    }

    /**
     * The empty check matters because splitting an empty string yields one empty element.
     * String.split drops trailing empty pieces, so "gzip," gives one element, and pieces are not
     * trimmed, so spaces after commas stay in each name.
     */
    static String[] parse(CharSequence toParse) {
        if (toParse.length() == 0) {
            return new String[0];
        }
        return toParse.toString().split(",");
    }

    /**
     * Maps each name, in order, to a ContentCoding, passing its position as the second Encoding
     * argument; the first unknown name throws, so callers get either a fully resolved array or no
     * result.
     */
    static ContentCoding[] validateGetContentCodingSplits(String[] encodingStringSplits) {
        ContentCoding[] contentCodingList = new ContentCoding[encodingStringSplits.length];
        for (int i = 0; i < encodingStringSplits.length; i++) {
            Encoding e = new Encoding(encodingStringSplits[i], i);
            ContentCoding c = ContentCoding.select(e);
            if (c == null) {
                throw new IllegalArgumentException("Invalid compression technique : " + encodingStringSplits[i]);
            }
            contentCodingList[i] = c;
        }
        return contentCodingList;
    }

    /**
     * Runs one coding over the whole payload in memory and returns a new ByteValue; the input
     * value is not modified. The engine is finished before the buffer is read and is closed in
     * finally whether or not writing failed.
     */
    ByteValue compress(Job job, ContentCoding encoding, ByteValue bv) throws IOException {
        byte[] bytes = bv.getBytes();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        CompressionEngine c = null;

        try {
            c = encoding.getCompressionEngine(baos);
            // A null engine is reported as InternalFailure, the same as a
            // CompressionSelectionException from engine selection.
            if (c == null) {
                throw new InternalFailure("Error compressing using : " + encoding.friendlyName());
            }
            if (log.isDebugEnabled()) {
                log.debug("Applying \"" + encoding.friendlyName() + "\" compression on the payload");
            }
            c.write(bytes);
            c.finish();
            return new ByteValue(baos.toByteArray());
        } catch (CompressionSelectionException ex) {
            throw new InternalFailure("Error compressing using : " + encoding.friendlyName(), ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     *
     * @param job
     *             Job object
     * @param c
     *             Content coding used to decompress
     * @param bytes
     *             Compressed payload
     * @throws IOException
     */
    void decompress(Job job, ContentCoding c, byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DecompressionEngine de = null;
        // Reads go through this 2048-byte buffer, at most 2047 bytes per call, because the length
        // passed is one less than its size.
        byte[] b = new byte[2048];

        try {
            de = c.getDecompressionEngine(bais);
            if (de == null) {
                throw new ServiceFailure(
                        new InternalFailure("Unable to select de-compression engine for response Content-Encoding : " + c.friendlyName()));
            }
            // The loop ends when the engine reports a negative available count or a read returns a
            // negative count; every non-negative read is appended to the output.
            while (true) {
                int numAvailable = de.available();
                if (numAvailable < 0) {
                    break;
                }
                int numRead = de.read(b, 0, (b.length - 1));
                if (numRead < 0) {
                    break;
                }
                baos.write(b, 0, numRead);
            }

            // The result goes straight into the job's reply instead of being returned; after
            // depends on this.
            Reply reply = job.getReply();
            reply.setValue(new ByteValue(baos.toByteArray()));
            if (log.isDebugEnabled()) {
                log.debug("Response Payload length after Decompression = " + baos.toByteArray().length);
            }
        } catch (CompressionSelectionException ex) {
            throw new ServiceFailure(new InternalFailure(ex));
        } finally {
            // Close failures are logged, not thrown, so they cannot replace the decompressed reply
            // or an exception already propagating from the try block.
            try {
                if (de != null) {
                    de.close();
                }
                baos.close();
            } catch (Throwable t) {
                log.error("", t);
            }
        }

    }
}

package com.amazon.coral.service.http;

import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.MalformedHttpRequestException;
import com.amazon.coral.value.ByteValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A helper class for encapsulating HTTP compression/de-compression functionality.
 */
public class CompressionHelper {

    private final static Logger log = LogManager.getLogger(CompressionHelper.class);

    /**
     * Upper bound on the total bytes one decompress(ContentCoding, ByteValue) call may produce;
     * the no-argument constructor sets Long.MAX_VALUE, which in effect removes the limit.
     */
    private final long maxUncompressedBytes;

    public CompressionHelper() {
        this.maxUncompressedBytes = Long.MAX_VALUE;
    }

    public CompressionHelper(final long maxUncompressedBytes) {
        this.maxUncompressedBytes = maxUncompressedBytes;
    }

    /**
     * Undoes every coding listed in Content-Encoding, last listed first. A job already marked
     * as decompressed gets its input back unchanged, so a second call cannot decode twice. An
     * unrecognized coding name throws UnsupportedMediaTypeException.
     */
    public ByteValue decompress(Job job, CharSequence contentEncoding, final ByteValue byteValue) {

        // if we already de-compressed this request, return the request payload bytes as is
        Boolean done = job.getAttribute(HttpConstant.HTTP_DECOMPRESSION);
        // The job attribute is set only after every coding has been applied, so a call that throws
        // leaves the job unmarked.
        if (Boolean.TRUE.equals(done)) {
            return byteValue;
        }

        String[] encodingSplits = parse(contentEncoding);
        ByteValue payloadBytes = byteValue;

        for (int i = encodingSplits.length - 1; i >= 0; i--) {
            Encoding e = new Encoding(encodingSplits[i], i);
            ContentCoding c = ContentCoding.select(e);

            if (c == null) {
                throw new UnsupportedMediaTypeException(
                        "Content Encoding value: " + e.getName() + " is not recognized.");
            }

            // identity and "*" leave the bytes as they are.
            if (c != ContentCoding.IDENTITY && c != ContentCoding.ANY) {
                payloadBytes = decompress(c, payloadBytes);
            }
        }

        // indicate the job as de-compressed
        job.setAttribute(HttpConstant.HTTP_DECOMPRESSION, Boolean.TRUE);

        return payloadBytes;
    }

    /**
     * @param httpHeaders          The headers of the response which may be
     *                             used in deciding whether to compress the payload bytes or not
     * @param acceptableEncoding   Accept-Encoding sent in the request
     * @param byteValue            The byte value that's supposed to be sent to the client
     * @param minCompressionSize   Do not compress any payload below this size
     * @return                     Compressed bytes
     */
    public byte[] compress(HttpHeaders httpHeaders,
                           CharSequence acceptableEncoding, final ByteValue byteValue, final int minCompressionSize) {

        byte[] payloadBytes = byteValue.getBytes();

        // A threshold of zero or less turns the size check off. For example, with a threshold of
        // 1024, a 500-byte payload is returned uncompressed.
        if (minCompressionSize > 0 &&
            payloadBytes.length < minCompressionSize) {
            if (log.isDebugEnabled()) {
                log.debug("Threshold not met to trigger compression; Threshold: " + minCompressionSize
                    + "; Payload Size: " + payloadBytes.length);
            }
            return payloadBytes;
        }

        String[] encodingSplits = parse(acceptableEncoding);
        ArrayList<Encoding> encodings = new ArrayList<Encoding>();

        for (int i = 0; i < encodingSplits.length; i++) {
            encodings.add(new Encoding(encodingSplits[i], i));
        }

        // Null means nothing acceptable was offered: an empty list, a top choice with quality 0,
        // or a top choice of "*".
        ContentCoding c = ContentCoding.select(encodings);

        if (c == null) {
            if (log.isDebugEnabled()) {
                log.debug("Accept-Encoding value: " + acceptableEncoding
                    + " doesn't contain a content coding that's supported by this compression engine");
            }
        } else if (c != ContentCoding.IDENTITY && c != ContentCoding.ANY) {
            payloadBytes = compress(httpHeaders, c, payloadBytes);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Identity encoding selected; skipping compression processing");
            }
        }
        return payloadBytes;
    }

    /**
     * Parses the request's encodings.
     */
    static String[] parse(final CharSequence toParse) {
        if (toParse.length() == 0) {
            return new String[0];
        }
        // Spaces after commas are kept here; Encoding trims the name, so "gzip, deflate" yields
        // "gzip" and "deflate".
        return toParse.toString().split(",");
    }

    /**
     * Decompresses for the selected content coding
     * @throws MalformedHttpRequestException In case of any problems during de-compression
     */
     ByteValue decompress(final ContentCoding c, final ByteValue bv) {

        // Returns the input unchanged when the coding has no engine, as with compress. An
        // IOException becomes MalformedHttpRequestException. Output past maxUncompressedBytes
        // throws IllegalArgumentException.
        byte[] inputBytes = bv.getBytes();

        ByteArrayInputStream bais = new ByteArrayInputStream(inputBytes);
        // The compressed length is only the starting capacity; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(inputBytes.length);
        DecompressionEngine de = null;
        byte[] b = new byte[2048];
        long read = 0;

        try {
            de = c.getDecompressionEngine(bais);

            if(de == null) { // no engine is available for this content coding
                if (log.isDebugEnabled()) {
                    log.debug("Unable to select de-compression engine for content-coding: "
                            + c.friendlyName() + "; Skipping de-compression");
                }
                return bv;
            }

            while(true){
                // Each call asks for at most 2047 bytes, one less than the buffer.
                int numRead = de.read(b, 0, b.length-1);
                if(numRead < 0) break;
                read += numRead;
                // The running total is checked before the bytes are buffered, so output over the
                // limit is never stored. With a limit of 1000, the first full 2047-byte read
                // already throws.
                if(read > maxUncompressedBytes) {
                    throw new IllegalArgumentException(
                        "Uncompressed request exceeds max size of " +
                        maxUncompressedBytes + " bytes");
                }
                baos.write(b, 0, numRead);
            }
            return new ByteValue(baos.toByteArray());
        } catch (final IOException e) {
            log.debug("Error in decompression; Request not decompressed", e);
            throw new MalformedHttpRequestException("Decompression error", e);
        } finally {
            // Errors from closing are logged and not thrown, so they never replace the returned
            // value or the exception in flight.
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

    /**
     * Compresses for the selected content coding
     *
     * @param httpHeaders The response headers; this will be used to add the Content-Encoding
     *                    header to the response
     * @param encoding   The encoding to use for compressing the response
     * @param bytes The bytes to compress
     * @return The compressed bytes if the payload was compressed.
     */
    byte[] compress(final HttpHeaders httpHeaders, final ContentCoding encoding, final byte[] bytes) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
        CompressionEngine c = null;
        byte[] encodedBytes = null;
        boolean compressed = false;

        try {
            c = encoding.getCompressionEngine(baos);
            if (c == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Unable to select compression engine for content-coding: "
                            + encoding.friendlyName() + "; Skipping compression");
                }
                encodedBytes = bytes;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Applying \"" + encoding.friendlyName() + "\" compression on the payload");
                }
                c.write(bytes);
                // finish must run before toByteArray so the final compressed block and any trailer
                // are already in baos.
                c.finish();
                encodedBytes = baos.toByteArray();
                compressed = true;
            }
        } catch(final IOException e) {
            log.error("Error in compression; Response not compressed", e);
            return bytes;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Throwable t) {
                log.error("");
            }
        }

        // Content-Encoding is added only when the body was actually encoded, so the header always
        // matches the bytes sent.
        if(compressed) {
            httpHeaders.addValue("Content-Encoding", encoding.friendlyName());
        }
        return encodedBytes;
    }
}

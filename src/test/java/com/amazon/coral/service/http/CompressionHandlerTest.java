/*
 * Checks CompressionHandler and CompressionHelper. Request bodies are decoded per
 * Content-Encoding, stacked codings are undone in reverse order, and the reply coding is chosen
 * from Accept-Encoding subject to a minimum size. Unknown codings, corrupt bodies and bodies that
 * expand past a limit are refused. The run helper puts headers and a ByteValue body on the
 * request, runs the handler ahead of a stub service that sets a fixed reply, and returns the
 * finished job.
 */
package com.amazon.coral.service.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.MalformedHttpRequestException;
import com.amazon.coral.service.RequestAbortedException;
import com.amazon.coral.service.RequestImpl;
import com.amazon.coral.value.ByteValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class CompressionHandlerTest {

    private static final byte[] BODY = new byte[300];
    static {
        // 300 repeated 'a' bytes give a body that is large when decoded but compresses very well.
        Arrays.fill(BODY, (byte) 'a');
    }

    private static byte[] gzip(byte[] b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(b);
        }
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(out)) {
            d.write(b);
        }
        return out.toByteArray();
    }

    /** Runs a job whose request has the given header and body through the handler, then a service that replies. */
    private static Job run(CompressionHandler handler, String header, String value, byte[] request,
                           final byte[] reply) throws Exception {
        Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        BasicHttpHeaders headers = new BasicHttpHeaders();
        headers.addValue(header, value);
        job.getRequest().setAttribute(HttpConstant.HTTP_HEADERS, headers);
        job.getRequest().setValue(new ByteValue(request));
        AbstractHandler service = new AbstractHandler() {
            @Override
            public void before(Job j) {
                j.getReply().setValue(new ByteValue(reply));
            }
        };
        return new ChainOrchestrator(Arrays.asList(handler, service)).enqueue(job).get();
    }

    private static byte[] requestBytes(Job job) {
        return ((ByteValue) job.getRequest().getValue()).getBytes();
    }

    private static byte[] replyBytes(Job job) {
        return ((ByteValue) job.getReply().getValue()).getBytes();
    }

    @Test
    public void gzipRequestBodyIsDecoded() throws Exception {
        // The amz-1.0 token next to gzip does not stop decoding. The job is also marked with
        // HTTP_DECOMPRESSION.
        Job job = run(new CompressionHandler(), "Content-Encoding", "amz-1.0, gzip", gzip(BODY), BODY);
        assertNull(job.getFailure());
        assertArrayEquals(BODY, requestBytes(job));
        assertEquals(Boolean.TRUE, job.getAttribute(HttpConstant.HTTP_DECOMPRESSION));
    }

    @Test
    public void bodyCodedTwiceIsUndoneLastCodingFirst() throws Exception {
        Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        // Codings are listed in the order applied: deflate first, gzip last. The body is
        // gzip(deflate(BODY)), so gzip must be undone first and deflate second.
        ByteValue decoded = new CompressionHelper().decompress(job, "deflate, gzip", new ByteValue(gzip(deflate(BODY))));
        assertArrayEquals(BODY, decoded.getBytes());
    }

    @Test
    public void replyIsGzippedOnlyAboveTheMinimumSize() throws Exception {
        CompressionHandler handler = new CompressionHandler();
        // The minimum is 300, equal to BODY's length. A 300-byte reply is compressed and a
        // 299-byte reply is not, so a reply exactly at the minimum qualifies.
        handler.setCompressionMinSize(BODY.length);

        // Deflate is offered at q=0.5 and gzip at the default weight, and gzip is chosen.
        Job big = run(handler, "Accept-Encoding", "deflate;q=0.5, gzip", BODY, BODY);
        assertEquals("gzip", big.getReply().getAttribute(HttpConstant.HTTP_HEADERS).getValue("content-encoding"));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(replyBytes(big)))) {
            assertArrayEquals(BODY, in.readAllBytes());
        }

        byte[] small = Arrays.copyOf(BODY, BODY.length - 1);
        Job job = run(handler, "Accept-Encoding", "gzip", BODY, small);
        assertArrayEquals(small, replyBytes(job));
        // A reply below the minimum goes out with its bytes unchanged and no Content-Encoding
        // header.
        assertNull(job.getReply().getAttribute(HttpConstant.HTTP_HEADERS).getValue("Content-Encoding"));
    }

    @Test
    public void unknownBadOrOversizedRequestBodiesAreRefused() throws Exception {
        // "br" is not supported, so the request fails with UnsupportedMediaTypeException.
        assertTrue(run(new CompressionHandler(), "Content-Encoding", "br", BODY, BODY).getFailure()
                instanceof UnsupportedMediaTypeException);
        // Plain bytes labeled gzip fail to decode, giving MalformedHttpRequestException.
        assertTrue(run(new CompressionHandler(), "Content-Encoding", "gzip", BODY, BODY).getFailure()
                instanceof MalformedHttpRequestException);
        // The limit is 299 and the body decodes to 300 bytes, one over, even though the compressed
        // input is far smaller. So the limit applies to decoded size and gives
        // RequestAbortedException.
        assertTrue(run(new CompressionHandler(BODY.length - 1), "Content-Encoding", "gzip", gzip(BODY), BODY)
                .getFailure() instanceof RequestAbortedException);
    }
}

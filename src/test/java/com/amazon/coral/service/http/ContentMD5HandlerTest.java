/*
 * Checks ContentMD5Handler. The request's Content-MD5 header is compared with the digest of the
 * bytes in the HTTP_PAYLOAD_BYTES attribute, and the reply gets its own Content-MD5. A mismatch
 * fails the job, and a missing header is accepted unless integrity checking is enforced. run
 * builds a job with the "hello" body and an optional header, and the stub service replies with the
 * same bytes.
 */
package com.amazon.coral.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.RequestImpl;
import com.amazon.coral.value.ByteValue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class ContentMD5HandlerTest {

    private static final byte[] BODY = "hello".getBytes(StandardCharsets.US_ASCII);
    /** MD5 of "hello", in Base64. */
    private static final String MD5 = "XUFAKrxLKna5cZ2REBfFkg==";

    private static Job run(ContentMD5Handler handler, String digest) throws Exception {
        Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        BasicHttpHeaders headers = new BasicHttpHeaders();
        if (digest != null) {
            headers.addValue("Content-MD5", digest);
        }
        job.getRequest().setAttribute(HttpConstant.HTTP_HEADERS, headers);
        // The payload is supplied only through this attribute; the request value is never set.
        job.getRequest().setAttribute(HttpConstant.HTTP_PAYLOAD_BYTES, new ByteValue(BODY));
        AbstractHandler service = new AbstractHandler() {
            @Override
            public void before(Job j) {
                j.getReply().setValue(new ByteValue(BODY));
            }
        };
        return new ChainOrchestrator(Arrays.asList(handler, service)).enqueue(job).get();
    }

    @Test
    public void matchingDigestPassesAndTheReplyGetsOne() throws Exception {
        Job job = run(new ContentMD5Handler(), MD5);
        assertNull(job.getFailure());
        // The reply body is the same "hello", so its digest must equal the request's.
        assertEquals(MD5, job.getReply().getAttribute(HttpConstant.HTTP_HEADERS).getValue("Content-MD5").toString());
    }

    @Test
    public void wrongDigestFails() throws Exception {
        // A well-formed digest that differs from the payload's gives
        // InvalidMessageDigestException.
        assertTrue(run(new ContentMD5Handler(), "AAAAAAAAAAAAAAAAAAAAAA==").getFailure()
                instanceof InvalidMessageDigestException);
    }

    @Test
    public void missingDigestFailsOnlyWhenEnforced() throws Exception {
        ContentMD5Handler handler = new ContentMD5Handler();
        // The same handler is reused, and turning enforcement on between the runs changes a
        // missing digest from passing to MissingMessageDigestException.
        assertNull(run(handler, null).getFailure());
        handler.setEnforceIntegrityCheck(true);
        assertTrue(run(handler, null).getFailure() instanceof MissingMessageDigestException);
    }
}

/*
 * Runs a two-handler chain over a job whose request has a given URI: TechnicalDifficultiesHandler
 * first, then an inline service handler that sets a status and an empty body. A request for an
 * image path is answered by the first handler with an image, and the service never runs. When the
 * service replies 404, the reply body becomes a page that mentions technical difficulties.
 */
package com.amazon.coral.service.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

public class TechnicalDifficultiesHandlerTest {

    /**
     * Set by the service handler when it runs. It starts false in each test because JUnit makes a
     * new instance for every test method.
     */
    private boolean serviceRan;

    /** Runs a request for the URI through the handler, then a service that answers with the status. */
    private Job run(String uri, final int status) throws Exception {
        Job job = new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
        job.getRequest().setAttribute(HttpConstant.HTTP_URI, uri);
        AbstractHandler service = new AbstractHandler() {
            @Override
            public void before(Job j) {
                serviceRan = true;
                j.getReply().setAttribute(HttpConstant.HTTP_STATUS_CODE, status);
                // The empty body means any bytes found in the reply after the chain came from the
                // handler.
                j.getReply().setValue(new ByteValue(new byte[0]));
            }
        };
        // The handler is first in the list, so it sees the job before the service. get() waits for
        // the orchestrated job to finish.
        return new ChainOrchestrator(Arrays.asList(new TechnicalDifficultiesHandler(), service)).enqueue(job).get();
    }

    @Test
    public void imageRequestIsAnsweredAndStopsTheChain() throws Exception {
        Job job = run("/404.jpg", 500);
        assertFalse(serviceRan);
        // The 500 passed to run is never applied because the service is skipped, so 200 and
        // image/jpg come from the handler.
        assertEquals(Integer.valueOf(200), job.getReply().getAttribute(HttpConstant.HTTP_STATUS_CODE));
        assertEquals("image/jpg", job.getReply().getAttribute(HttpConstant.HTTP_CONTENT));
        byte[] image = ((ByteValue) job.getReply().getValue()).getBytes();
        // Only the two leading bytes are checked, which is enough to tell the handler's image from
        // the empty service body.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    @Test
    public void notFoundReplyGetsThePage() throws Exception {
        Job job = run("/missing", 404);
        assertTrue(serviceRan);
        String page = new String(((ByteValue) job.getReply().getValue()).getBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("technical difficulties"));
    }
}

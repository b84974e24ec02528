/*
 * Runs ApacheHttpHandler against a local HTTP server to check that a request's verb, URI modifier,
 * headers, content type and body all reach the server, and that status, headers and body are
 * copied into the reply. It also checks that a 503 reply is not retried, and that refused,
 * never-accepted and slow connections each end in their own failure type. JUnit makes a new
 * instance for each test, so each test gets a fresh server, which is closed after it.
 */
package com.amazon.coral.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.TTL;
import com.amazon.coral.service.http.BasicHttpHeaders;
import com.amazon.coral.service.http.HttpHeaders;
import com.amazon.coral.value.ByteValue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ApacheHttpHandlerTest {
    private final LocalHttpServer server;
    private final ApacheHttpHandler transport = new ApacheHttpHandler();

    public ApacheHttpHandlerTest() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void theServerSeesTheRequestAndTheReplyIsFilled() throws Exception {
        // The server's reply is set up before the run so the reply attributes can be compared with
        // it afterwards.
        server.status = 201;
        server.replyHeaders.add("X-Answer", "yes");
        server.replyBody = "pong".getBytes(StandardCharsets.UTF_8);
        Job job = LocalHttpServer.newJob();
        job.getRequest().setAttribute(HttpConstant.HTTP_VERB, "PUT");
        job.getRequest().setAttribute(HttpConstant.HTTP_CONTENT, "application/json");
        BasicHttpHeaders headers = new BasicHttpHeaders();
        headers.addValue("X-Trace", "t1");
        job.getRequest().setAttribute(HttpConstant.HTTP_HEADERS, headers);
        job.getRequest().setValue(new ByteValue("ping".getBytes(StandardCharsets.UTF_8)));
        // The modifier appends a query to the destination URI, which shows up in the path the
        // server sees.
        InternalProtocolURI.getAccess().setModifier(job.getRequest(), uri -> uri + "?v=2");

        LocalHttpServer.run(job, new HttpDestinationClientHandler(server.url("/things/1")), transport);

        // A null failure means the exchange finished without error.
        assertEquals(null, job.getFailure());
        assertEquals("PUT", server.method);
        assertEquals("/things/1?v=2", server.uri);
        assertEquals("t1", server.headers.getFirst("X-Trace"));
        assertEquals("application/json", server.headers.getFirst("Content-Type"));
        assertEquals("ping", new String(server.body, StandardCharsets.UTF_8));
        assertEquals(201, (int) job.getReply().getAttribute(HttpConstant.HTTP_STATUS_CODE));
        HttpHeaders replyHeaders = job.getReply().getAttribute(HttpConstant.HTTP_HEADERS);
        assertEquals("yes", replyHeaders.getValue("X-Answer").toString());
        assertArrayEquals(server.replyBody, ((ByteValue) job.getReply().getValue()).getBytes());
    }

    @Test
    public void aRefusedRequestIsSentOnce() throws Exception {
        server.status = 503;
        Job job = LocalHttpServer.run(LocalHttpServer.newJob(), new HttpDestinationClientHandler(server.url("/")),
                transport);
        assertEquals(503, (int) job.getReply().getAttribute(HttpConstant.HTTP_STATUS_CODE));
        // The server counts requests, so a count of 1 shows the 503 reply was not retried.
        assertEquals(1, server.requests.get());
    }

    @Test
    public void closedFullAndSlowServersFailWithinTheTtl() throws Exception {
        int closedPort;
        // The ephemeral port is bound and then released, so nothing listens on it when the request
        // is made.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Job refused = LocalHttpServer.run(LocalHttpServer.newJob(),
                new HttpDestinationClientHandler("http://127.0.0.1:" + closedPort + "/"), transport);
        assertTrue(refused.getFailure() instanceof HttpFailureException);

        // A listener that accepts nothing, its backlog filled: the next connection is never set up.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<Socket> queued = new ArrayList<>();
            // With a backlog of 1 and no accept calls, connections queue until one fails or times
            // out after 200, and the loop stops there.
            for (int i = 0; i < 3; i++) {
                Socket socket = new Socket();
                queued.add(socket);
                try {
                    socket.connect(full.getLocalSocketAddress(), 200);
                } catch (IOException e) {
                    break;
                }
            }
            Job unanswered = LocalHttpServer.newJob();
            // The TTL bounds how long the request may wait for a connection that is never set up.
            unanswered.setAttribute(Job.JOB_TTL, new TTL(300));
            LocalHttpServer.run(unanswered, new HttpDestinationClientHandler("http://127.0.0.1:" + full.getLocalPort() + "/"),
                    transport);
            assertTrue(String.valueOf(unanswered.getFailure()),
                    unanswered.getFailure() instanceof HttpConnectionTimeoutException);
            // The queued sockets are closed while the full listener is still open.
            for (Socket socket : queued) {
                socket.close();
            }
        }

        // The server's delay is set well past the job's TTL, so the reply cannot arrive in time.
        server.delayMs = 1000;
        Job slow = LocalHttpServer.newJob();
        slow.setAttribute(Job.JOB_TTL, new TTL(200));
        LocalHttpServer.run(slow, new HttpDestinationClientHandler(server.url("/")), transport);
        assertTrue(String.valueOf(slow.getFailure()), slow.getFailure() instanceof HttpTimeoutException);
        // The server still got the request, as a POST, so the timeout came while waiting for the
        // reply, not while connecting.
        assertEquals("POST", server.method);
    }
}

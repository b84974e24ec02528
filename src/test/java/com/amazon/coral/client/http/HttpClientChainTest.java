/*
 * Runs a single job through a chain made of the destination handler, the handlers under test and
 * the Apache transport, against a LocalHttpServer. Each test then inspects the headers and body
 * the server received, and the job's reply or failure. send places the given handlers between the
 * fixed first and last entries. The tests cover gzip in both directions, Content-MD5 on requests
 * and its check on replies, and basic auth.
 */
package com.amazon.coral.client.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.coral.client.ApacheHttpHandler;
import com.amazon.coral.client.HttpDestinationClientHandler;
import com.amazon.coral.client.LocalHttpServer;
import com.amazon.coral.service.ChainComponent;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.http.InvalidMessageDigestException;
import com.amazon.coral.service.http.MissingMessageDigestException;
import com.amazon.coral.util.security.MessageDigestHelper;
import com.amazon.coral.value.ByteValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

/**
 * The client chain in its order: destination, compression, Content-MD5, auth, transport.
 */
public class HttpClientChainTest {
    private final LocalHttpServer server;

    public HttpClientChainTest() throws IOException {
        server = new LocalHttpServer();
    }

    @After
    public void stop() {
        server.close();
    }

    private Job send(byte[] body, ChainComponent... handlers) throws Exception {
        Job job = LocalHttpServer.newJob();
        job.getRequest().setValue(new ByteValue(body));
        // Two extra slots: the destination at index 0 and the transport at the end, so with one
        // handler under test the chain has three entries.
        ChainComponent[] chain = new ChainComponent[handlers.length + 2];
        chain[0] = new HttpDestinationClientHandler(server.url("/"));
        System.arraycopy(handlers, 0, chain, 1, handlers.length);
        chain[chain.length - 1] = new ApacheHttpHandler();
        return LocalHttpServer.run(job, chain);
    }

    private static byte[] gzip(byte[] b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void aLargeBodyIsSentGzippedAndAGzippedReplyIsDecoded() throws Exception {
        // A 5000-byte body is sent. The reply is gzipped and marked with Content-Encoding, so the
        // handler must also decode it before it reaches the job.
        byte[] large = new byte[5000];
        Arrays.fill(large, (byte) 'x');
        server.replyHeaders.add("Content-Encoding", "gzip");
        server.replyBody = gzip("answer".getBytes(StandardCharsets.UTF_8));

        Job job = send(large, new CompressionHandler());

        assertNull(job.getFailure());
        assertEquals("gzip", server.headers.getFirst("Content-Encoding"));
        assertEquals("gzip", server.headers.getFirst("Accept-Encoding"));
        // Decompressing what the server received must give back the original 5000 bytes.
        assertArrayEquals(large, new GZIPInputStream(new ByteArrayInputStream(server.body)).readAllBytes());
        assertEquals("answer", new String(((ByteValue) job.getReply().getValue()).getBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void contentMd5IsSentAndAReplyDigestIsChecked() throws Exception {
        server.replyBody = "answer".getBytes(StandardCharsets.UTF_8);
        ContentMD5ClientHandler md5 = new ContentMD5ClientHandler();

        // Without enforcement, a reply lacking Content-MD5 is accepted. The request header must
        // hold the base64 MD5 of the request body.
        assertNull(send("body".getBytes(), md5).getFailure());
        assertEquals(new MessageDigestHelper("MD5").computeHash("body".getBytes(), "BASE64"),
                server.headers.getFirst("Content-MD5"));

        // Enforcement is turned on for the same handler instance, which is reused across sends.
        // First the reply carries no digest; then it carries the digest of different bytes. A
        // header added to the server stays on every later reply.
        md5.setEnforceIntegrityCheck(true);
        assertTrue(send("body".getBytes(), md5).getFailure() instanceof MissingMessageDigestException);
        server.replyHeaders.add("Content-MD5", new MessageDigestHelper("MD5").computeHash("other".getBytes(), "BASE64"));
        assertTrue(send("body".getBytes(), md5).getFailure() instanceof InvalidMessageDigestException);
    }

    @Test
    public void basicAuthSendsTheUserAndPassword() throws Exception {
        // The expected header is Basic followed by base64 of the user and password joined by a
        // colon.
        send("body".getBytes(), new BasicAuthSchemeClientHandler("user", "secret"));
        assertEquals("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()),
                server.headers.getFirst("Authorization"));
    }
}

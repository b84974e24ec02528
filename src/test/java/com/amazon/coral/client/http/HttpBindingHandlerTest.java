/*
 * Drives ThingService calls end to end against a LocalHttpServer. Each test first sets the canned
 * reply through reply, then builds a ThingCall whose dispatcher runs a handler chain: optional
 * leading handlers, the destination handler, the handlers the binding assembler produces for one
 * wire format, and the Apache transport last. The test then checks what the server recorded and
 * what the call returned or threw. Every test instance has its own server, closed after each test.
 * Reply headers persist across reply calls, except x-amzn-ErrorType, which reply replaces each
 * time.
 */
package com.amazon.coral.client.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.coral.client.ApacheHttpHandler;
import com.amazon.coral.client.DispatcherFactory;
import com.amazon.coral.client.FeatureAssemblyException;
import com.amazon.coral.client.HttpDestinationClientHandler;
import com.amazon.coral.client.HttpFailureException;
import com.amazon.coral.client.HttpTimeoutException;
import com.amazon.coral.client.LocalHttpServer;
import com.amazon.coral.client.TimeoutHandler;
import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.security.HttpDelegationHelper;
import com.amazon.coral.service.ChainComponent;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.Handler;
import com.amazon.coral.service.Identity;
import com.amazon.coral.service.ServiceUnavailableException;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * PutThing through the HTTP binding and the Apache transport against a local server.
 */
public class HttpBindingHandlerTest {
    /**
     * Created with the test instance, so each test method gets a fresh server whose recorded
     * request describes only that test's calls.
     */
    private final LocalHttpServer server = new LocalHttpServer();

    /**
     * Every reply carries this header; restXmlSendsLabelQueryHeaderAndBodyAndReadsTheReply expects
     * it to come back as the output's trace member, bound from a header rather than the body.
     */
    public HttpBindingHandlerTest() throws Exception {
        server.replyHeaders.add("x-trace", "t-back");
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Sets the status, error-type header and body of the following replies. The error-type header
     * is removed first, so a typed error from an earlier reply in the same test does not carry
     * into a later one; a null errorType leaves it absent. body must not be null, since it is
     * encoded directly.
     */
    private void reply(int status, String errorType, String body) {
        server.status = status;
        server.replyHeaders.remove("x-amzn-ErrorType");
        if (errorType != null) {
            server.replyHeaders.add("x-amzn-ErrorType", errorType);
        }
        server.replyBody = body.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Decodes as UTF-8 the body of the last request the server recorded.
     */
    private String sentBody() {
        return new String(server.body, StandardCharsets.UTF_8);
    }

    /**
     * Targets the server under the /base prefix with no extra leading handlers.
     */
    private ThingCall call(String format) {
        return call(server.url("/base"), format);
    }

    /**
     * Handlers passed in first run ahead of the destination handler; the timeout test uses this to
     * place TimeoutHandler in front of the transport.
     */
    private ThingCall call(String url, String format, Handler... first) {
        return new ThingCall(new DispatcherFactory(new ChainOrchestrator(chain(url, format, first)),
                List.of(ThingCall.class)));
    }

    /**
     * Builds the chain in a fixed order: leading handlers, destination, the handlers assembled
     * from httpBinding.format, then the transport. Each assembled component is cast to Handler, so
     * every component the assembler returns must be one.
     */
    private static List<Handler> chain(String url, String format, Handler... first) {
        List<Handler> chain = new ArrayList<>(List.of(first));
        chain.add(new HttpDestinationClientHandler(url));
        // assemble runs while the call is being built, before any request is sent, so an
        // unsupported format surfaces as FeatureAssemblyException from call itself, as
        // unknownFormatIsRefused expects.
        for (ChainComponent c : new HttpBindingFeatureAssembler().assemble(new ConfigKey("httpBinding"),
                new Configuration(Map.of("httpBinding.format", format)))) {
            chain.add((Handler) c);
        }
        chain.add(new ApacheHttpHandler());
        return chain;
    }

    /**
     * The id contains a space so that label escaping is visible in the path as a%20b; query
     * supplies q=1 and trace supplies the x-trace request header.
     */
    private static ThingCall.Thing thing() {
        ThingCall.Thing thing = new ThingCall.Thing();
        thing.setId("a b");
        thing.setQuery(Map.of("q", "1"));
        thing.setTrace("t-1");
        thing.setName("box");
        thing.setCount(2);
        thing.setTags(List.of("x", "y"));
        return thing;
    }

    @Test
    public void restXmlSendsLabelQueryHeaderAndBodyAndReadsTheReply() throws Throwable {
        reply(200, null, "<PutThingOutput><name>crate</name><count>3</count>"
                + "<tags><member>z</member></tags></PutThingOutput>");
        ThingCall.Result out = call("rest-xml").putThing(thing());

        assertEquals("PUT", server.method);
        // The path label is percent-encoded, and the query string holds mode=full, which thing()
        // does not set, followed by q=1 from the query map.
        assertEquals("/base/things/a%20b?mode=full&q=1", server.uri);
        assertEquals("t-1", server.headers.getFirst("x-trace"));
        assertEquals("text/xml", server.headers.getFirst("Content-Type"));
        // endsWith leaves room for whatever precedes the root element. The element for name is
        // written as Name, while count and tags keep their lowercase names.
        assertTrue(sentBody(), sentBody().endsWith("<PutThingInput><Name>box</Name><count>2</count>"
                + "<tags><member>x</member><member>y</member></tags></PutThingInput>"));
        assertEquals("crate", out.getName());
        assertEquals(Integer.valueOf(3), out.getCount());
        assertEquals(List.of("z"), out.getTags());
        // This value comes from the x-trace reply header set in the constructor, not from the XML
        // body.
        assertEquals("t-back", out.getTrace());
    }

    @Test
    public void theDelegationTokenOfTheCallersIdentityIsSent() throws Throwable {
        reply(200, null, "{}");
        Identity owner = new Identity();
        owner.setAttribute("owning", "alice");
        owner.setAttribute("session", "42");
        ThingCall call = call("aws-json-1.1");
        // The owner's listed attributes are attached to the call's identity. The asserted header
        // shows them sent as name=value pairs joined by semicolons, in list order.
        HttpDelegationHelper.addDelegationToken(owner, call.getIdentity(), List.of("owning", "session"));
        call.putThing(thing());
        assertEquals("owning=alice;session=42", server.headers.getFirst("x-amzn-Delegation"));
    }

    @Test
    public void transportFailuresComeBackAsThemselves() throws Throwable {
        reply(200, null, "{}");
        // The server waits 1000 ms while TimeoutHandler allows 200 ms for PutThing, so the
        // transport gives up and throws HttpTimeoutException.
        server.delayMs = 1000;
        try {
            call(server.url("/base"), "aws-json-1.1", new TimeoutHandler(Map.of("ThingService.PutThing", 200L)))
                    .putThing(thing());
            fail();
        } catch (HttpTimeoutException expected) {
        }
        // Binding port 0 takes a free port, and the socket closes on leaving the try. Connecting
        // to that closed port then fails outright, giving HttpFailureException rather than a
        // timeout.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            call("http://127.0.0.1:" + closedPort + "/base", "aws-json-1.1").putThing(thing());
            fail();
        } catch (HttpFailureException expected) {
        }
    }

    @Test
    public void asyncCallsReturnAtOnceAndWaitSideBySide() throws Throwable {
        reply(200, null, "{\"name\":\"crate\"}");
        server.delayMs = 500;
        long start = System.nanoTime();
        call("aws-json-1.1").putThing(thing());
        // oneCall is the time of one blocking call against the 500 ms server delay, used as the
        // yardstick for the async timings below.
        long oneCall = System.nanoTime() - start;

        // This ThingCall uses the four-argument DispatcherFactory constructor rather than the one
        // call() uses, and the async dispatches below go through it.
        ThingCall call = new ThingCall(new DispatcherFactory(new ChainOrchestrator(
                chain(server.url("/base"), "aws-json-1.1")), null, List.of(ThingCall.class), List.of()));
        start = System.nanoTime();
        Future<ThingCall.Result> first = call.putThingAsync(thing());
        Future<ThingCall.Result> second = call.putThingAsync(thing());
        long returned = System.nanoTime() - start;
        assertEquals("crate", first.get(5, TimeUnit.SECONDS).getName());
        assertEquals("crate", second.get(5, TimeUnit.SECONDS).getName());
        long bothCalls = System.nanoTime() - start;
        // Both futures must come back in under half a blocking call, and both replies must arrive
        // within one and a half calls. With a 500 ms delay, that is roughly under 250 ms and 750
        // ms, which only holds if the two requests wait side by side.
        assertTrue(returned + " of " + oneCall, returned < oneCall / 2);
        assertTrue(bothCalls + " of " + oneCall, bothCalls < oneCall * 3 / 2);
    }

    @Test
    public void restXmlErrorRepliesBecomeExceptions() throws Throwable {
        // A 400 whose error-type header is ThingRefused maps to the modelled exception, with its
        // message read from the XML body. The 503 that follows has no type and an empty body, and
        // becomes ServiceUnavailableException.
        reply(400, "ThingRefused", "<ThingRefused><message>no room</message></ThingRefused>");
        try {
            call("rest-xml").putThing(thing());
            fail();
        } catch (ThingCall.ThingRefused expected) {
            assertEquals("no room", expected.getMessage());
        }
        reply(503, null, "");
        try {
            call("rest-xml").putThing(thing());
            fail();
        } catch (ServiceUnavailableException expected) {
        }
    }

    @Test
    public void awsJsonSendsJsonAndReadsTheReplyOrTheTypedError() throws Throwable {
        reply(200, null, "{\"name\":\"crate\",\"count\":3}");
        ThingCall.Result out = call("aws-json-1.1").putThing(thing());

        assertEquals("application/x-amz-json-1.1", server.headers.getFirst("Content-Type"));
        // similar compares JSON content without regard to key order; id, query and trace must not
        // appear in the body, since they are bound elsewhere.
        assertTrue(new JSONObject(sentBody()).similar(new JSONObject("{\"name\":\"box\",\"count\":2,\"tags\":[\"x\",\"y\"]}")));
        assertEquals("crate", out.getName());
        assertEquals(Integer.valueOf(3), out.getCount());

        // No error-type header is sent here, so the error type must be read from the __type field
        // of the JSON body.
        reply(400, null, "{\"__type\":\"ThingRefused\",\"message\":\"no room\"}");
        try {
            call("aws-json-1.1").putThing(thing());
            fail();
        } catch (ThingCall.ThingRefused expected) {
            assertEquals("no room", expected.getMessage());
        }
    }

    @Test
    public void aTypedJsonErrorComesBackForOutputsWithAStatusOrAPayloadMember() throws Throwable {
        reply(200, null, "{\"name\":\"crate\"}");
        // CheckThing's output holds the reply status code, and GetThing's output takes the whole
        // body as its thing member. Both must still turn a 409 typed error into ThingRefused.
        assertEquals(Integer.valueOf(200), call("aws-json-1.1").checkThing(thing()).getStatus());
        assertEquals("crate", call("aws-json-1.1").getThing(thing()).getThing().getName());

        reply(409, null, "{\"__type\":\"ThingRefused\",\"message\":\"taken\"}");
        try {
            call("aws-json-1.1").checkThing(thing());
            fail();
        } catch (ThingCall.ThingRefused expected) {
            assertEquals("taken", expected.getMessage());
        }
        try {
            call("aws-json-1.1").getThing(thing());
            fail();
        } catch (ThingCall.ThingRefused expected) {
            assertEquals("taken", expected.getMessage());
        }
    }

    @Test
    public void restJsonRoundTripsThroughTheStandIn() throws Throwable {
        reply(200, null, "{\"name\":\"crate\",\"tags\":[\"z\"]}");
        ThingCall.Result out = call("rest-json").putThing(thing());

        assertEquals("application/json", server.headers.getFirst("Content-Type"));
        assertEquals("t-1", server.headers.getFirst("x-trace"));
        assertTrue(new JSONObject(sentBody()).similar(new JSONObject("{\"name\":\"box\",\"count\":2,\"tags\":[\"x\",\"y\"]}")));
        assertEquals("crate", out.getName());
        assertEquals(List.of("z"), out.getTags());
    }

    @Test
    public void unknownFormatIsRefused() {
        try {
            call("soap");
            fail();
        } catch (FeatureAssemblyException expected) {
            // The cause being UnsupportedOperationException shows that the assembler itself
            // rejected the format name.
            assertTrue(expected.getCause() instanceof UnsupportedOperationException);
        }
    }
}

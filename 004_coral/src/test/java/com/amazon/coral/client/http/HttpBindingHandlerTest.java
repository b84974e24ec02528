package com.amazon.coral.client.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.coral.client.ApacheHttpHandler;
import com.amazon.coral.client.DispatcherFactory;
import com.amazon.coral.client.FeatureAssemblyException;
import com.amazon.coral.client.HttpDestinationClientHandler;
import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.ChainComponent;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.Handler;
import com.amazon.coral.service.InternalFailure;
import com.amazon.coral.service.ServiceUnavailableException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PutThing through the HTTP binding and the Apache transport against a local server.
 */
public class HttpBindingHandlerTest {
    private HttpServer server;
    private HttpExchange seen;
    private String seenBody;
    private int status = 200;
    private String replyType;
    private String replyBody = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen = exchange;
            seenBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("x-trace", "t-back");
            if (replyType != null) {
                exchange.getResponseHeaders().add("x-amzn-ErrorType", replyType);
            }
            byte[] body = replyBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ThingCall call(String format) {
        List<Handler> chain = new ArrayList<>();
        chain.add(new HttpDestinationClientHandler("http://127.0.0.1:" + server.getAddress().getPort() + "/base"));
        for (ChainComponent c : new HttpBindingFeatureAssembler().assemble(new ConfigKey("httpBinding"),
                new Configuration(Map.of("httpBinding.format", format)))) {
            chain.add((Handler) c);
        }
        chain.add(new ApacheHttpHandler());
        return new ThingCall(new DispatcherFactory(new ChainOrchestrator(chain), List.of(ThingCall.class)));
    }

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
        replyBody = "<PutThingOutput><name>crate</name><count>3</count>"
                + "<tags><member>z</member></tags></PutThingOutput>";
        ThingCall.Result out = call("rest-xml").putThing(thing());

        assertEquals("PUT", seen.getRequestMethod());
        assertEquals("/base/things/a%20b?mode=full&q=1", seen.getRequestURI().getRawPath() + "?"
                + seen.getRequestURI().getRawQuery());
        assertEquals("t-1", seen.getRequestHeaders().getFirst("x-trace"));
        assertEquals("text/xml", seen.getRequestHeaders().getFirst("Content-Type"));
        assertTrue(seenBody, seenBody.endsWith("<PutThingInput><Name>box</Name><count>2</count>"
                + "<tags><member>x</member><member>y</member></tags></PutThingInput>"));
        assertEquals("crate", out.getName());
        assertEquals(Integer.valueOf(3), out.getCount());
        assertEquals(List.of("z"), out.getTags());
        assertEquals("t-back", out.getTrace());
    }

    @Test
    public void restXmlErrorRepliesBecomeExceptions() throws Throwable {
        status = 400;
        replyType = "ThingRefused";
        replyBody = "<ThingRefused><message>no room</message></ThingRefused>";
        try {
            call("rest-xml").putThing(thing());
            fail();
        } catch (ThingCall.ThingRefused expected) {
            assertEquals("no room", expected.getMessage());
        }
        status = 503;
        replyType = null;
        replyBody = "";
        try {
            call("rest-xml").putThing(thing());
            fail();
        } catch (InternalFailure expected) {
            assertTrue(expected.getCause() instanceof ServiceUnavailableException);
        }
    }

    @Test
    public void awsJsonSendsJsonAndReadsTheReplyOrTheTypedError() throws Throwable {
        replyBody = "{\"name\":\"crate\",\"count\":3}";
        ThingCall.Result out = call("aws-json-1.1").putThing(thing());

        assertEquals("application/x-amz-json-1.1", seen.getRequestHeaders().getFirst("Content-Type"));
        assertTrue(new JSONObject(seenBody).similar(new JSONObject("{\"name\":\"box\",\"count\":2,\"tags\":[\"x\",\"y\"]}")));
        assertEquals("crate", out.getName());
        assertEquals(Integer.valueOf(3), out.getCount());

        status = 400;
        replyBody = "{\"__type\":\"ThingRefused\",\"message\":\"no room\"}";
        try {
            call("aws-json-1.1").putThing(thing());
            fail();
        } catch (ThingCall.ThingRefused expected) {
            assertEquals("no room", expected.getMessage());
        }
    }

    @Test
    public void restJsonRoundTripsThroughTheStandIn() throws Throwable {
        replyBody = "{\"name\":\"crate\",\"tags\":[\"z\"]}";
        ThingCall.Result out = call("rest-json").putThing(thing());

        assertEquals("application/json", seen.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("t-1", seen.getRequestHeaders().getFirst("x-trace"));
        assertTrue(new JSONObject(seenBody).similar(new JSONObject("{\"name\":\"box\",\"count\":2,\"tags\":[\"x\",\"y\"]}")));
        assertEquals("crate", out.getName());
        assertEquals(List.of("z"), out.getTags());
    }

    @Test
    public void unknownFormatIsRefused() {
        try {
            call("soap");
            fail();
        } catch (FeatureAssemblyException expected) {
            assertTrue(expected.getCause() instanceof UnsupportedOperationException);
        }
    }
}

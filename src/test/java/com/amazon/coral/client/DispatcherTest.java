/*
 * Tests DispatcherFactory and the dispatchers it builds, driving EchoCall through a chain whose
 * only handler is EchoServer. They check the reply bean and the request attributes, and how errors
 * come back: a modelled error and ClientUnavailableException as themselves, an undeclared
 * exception wrapped in InternalFailure. They also cover async dispatch, retry through a call
 * attachment, a retry strategy that listens to attempts, and the thread context carried by
 * UniversalCallVisitor.
 */
package com.amazon.coral.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.coral.reflect.InvocationInterceptor;
import com.amazon.coral.retry.CallListener;
import com.amazon.coral.retry.RetryContext;
import com.amazon.coral.retry.RetryStrategy;
import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.Call;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.InternalFailure;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.ServiceConstant;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.ThreadContext;
import org.junit.Test;

public class DispatcherTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty server.jobs and
     * no failures.
     */
    private final EchoServer server = new EchoServer();
    private final ChainOrchestrator chain = new ChainOrchestrator(List.of(server));
    private final EchoCall call = new EchoCall(new DispatcherFactory(chain));

    @Test
    public void syncDispatchReturnsTheReplyBean() throws Throwable {
        assertEquals("HELLO", call.echo(new EchoCall.EchoInput("hello")).getText());
        // The dispatcher tags the request with the service name, which EchoServer needs to find
        // the service.
        assertEquals("EchoService", server.jobs.get(0).getRequest().getAttribute(ServiceConstant.SERVICE_NAME));
    }

    @Test
    public void modelledErrorComesBackAsItselfAndAnUndeclaredOneAsInternalFailure() throws Throwable {
        try {
            call.echo(new EchoCall.EchoInput("refuse"));
            fail();
        } catch (EchoCall.EchoRefused expected) {
        }
        try {
            call.echo(new EchoCall.EchoInput("crash"));
            fail();
        } catch (InternalFailure expected) {
            // The IllegalArgumentException thrown for crash is kept as the cause.
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test(expected = ClientUnavailableException.class)
    public void theClientsOwnRefusalComesBackAsItself() throws Throwable {
        new EchoCall(new DispatcherFactory(new ChainOrchestrator(List.of(new AbstractHandler() {
            @Override
            public void before(Job job) {
                throw new ClientUnavailableException("full", null);
            }
        })))).ping();
    }

    @Test
    public void asyncDispatchCompletesItsFuture() throws Throwable {
        // Built with EchoCall in its list of Call classes and no interceptors; echoAsync goes
        // through this factory.
        EchoCall asyncCall = new EchoCall(new DispatcherFactory(chain, null,
                Collections.<Class<? extends Call>>singletonList(EchoCall.class),
                Collections.<InvocationInterceptor>emptyList()));
        assertEquals("HI", asyncCall.echoAsync(new EchoCall.EchoInput("hi")).get(5, TimeUnit.SECONDS).getText());
    }

    /**
     * Never retries, and records each success in the call's metrics.
     */
    private static final class ListeningStrategy implements RetryStrategy<Object>, CallListener {
        @Override
        public long nextDelayMillis(long startTimeMillis, int failedAttempts, Exception exception, Object context) {
            return -1;
        }

        @Override
        public void onAttemptBegin(RetryContext context) {
        }

        @Override
        public void onSuccess(RetryContext context) {
            context.getMetricsRecorder().addMetric("Listened:Success", 1);
        }
    }

    @Test
    public void aListeningStrategyRecordsItsSuccessForSyncAndAsyncCalls() throws Throwable {
        EchoCall asyncCall = new EchoCall(new DispatcherFactory(chain, null,
                Collections.<Class<? extends Call>>singletonList(EchoCall.class),
                Collections.<InvocationInterceptor>emptyList()));
        // Runs once synchronously and once asynchronously, with fresh metrics each time, so the
        // success count read below comes from that run alone.
        for (boolean async : new boolean[] {false, true}) {
            RecordingMetrics metrics = new RecordingMetrics();
            asyncCall.setMetrics(metrics);
            // The retry attachment takes the strategy, and because the strategy is also a
            // CallListener its onSuccess hook writes the metric checked below.
            asyncCall.addAttachment(Calls.retry(new ListeningStrategy()));
            if (async) {
                asyncCall.echoAsync(new EchoCall.EchoInput("hi")).get(5, TimeUnit.SECONDS);
            } else {
                asyncCall.echo(new EchoCall.EchoInput("hi"));
            }
            assertEquals("async " + async, Double.valueOf(1), metrics.metrics.get("Listened:Success"));
        }
    }

    @Test
    public void operationWithoutInputSendsNoValue() throws Throwable {
        call.ping();
        assertNull(server.jobs.get(0).getRequest().getValue());
    }

    @Test(expected = InternalFailure.class)
    public void unknownOperationHasNoDispatcher() {
        // Shout is not an operation of EchoService, so building its dispatcher throws before any
        // call.
        new DispatcherFactory(chain).newDispatcher("EchoService", "Shout");
    }

    @Test
    public void retryAttachmentRetriesUntilSuccess() throws Throwable {
        // EchoServer throws ServiceFailure for the first two calls and answers the third.
        server.failures = 2;
        call.addAttachment(Calls.retry());
        assertEquals("AGAIN", call.echo(new EchoCall.EchoInput("again")).getText());
        assertEquals(3, server.jobs.size());
        // The first and third attempts share a request id, so a retry resends the same request
        // rather than a new one.
        assertEquals(server.jobs.get(0).getRequest().getId(), server.jobs.get(2).getRequest().getId());
    }

    @Test
    public void withoutRetryTheFirstFailureIsThrown() throws Throwable {
        server.failures = 1;
        try {
            call.echo(new EchoCall.EchoInput("once"));
            fail();
        } catch (ServiceFailure expected) {
            // Without a retry attachment the single ServiceFailure is thrown and no second attempt
            // runs.
            assertEquals(1, server.jobs.size());
        }
    }

    @Test
    public void universalVisitorCarriesTheThreadContextToTheJob() throws Throwable {
        ThreadContext.put("trace", "t-1");
        try {
            new UniversalCallVisitor().apply(call);
        } finally {
            // The map is cleared before ping, so the value seen on the job was captured when apply
            // ran, not read at call time.
            ThreadContext.clearMap();
        }
        call.ping();
        assertEquals("t-1", server.jobs.get(0).getAttribute(ServiceConstant.LOG4J_THREAD_CONTEXT).get("trace"));
    }
}

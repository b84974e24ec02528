/*
 * Client of EchoService for the tests: each method asks the factory for a fresh dispatcher by
 * service and operation name and hands it this call with the input, if any. echo casts the reply
 * to EchoOutput, echoAsync returns the pending reply of the same Echo operation, and ping sends no
 * input.
 */
package com.amazon.coral.client;

import com.amazon.coral.annotation.Operation;
import com.amazon.coral.annotation.Service;
import com.amazon.coral.service.Call;

import java.util.concurrent.Future;

/**
 * The client of the test service EchoService (echo-model.xml in the test resources).
 */
@Service("EchoService")
public class EchoCall extends Call {
    /**
     * Supplies the dispatchers; it may be null when the call serves only for its configuration, as
     * TimeoutHandlerTest does.
     */
    private final DispatcherFactory dispatchers;

    public EchoCall(DispatcherFactory dispatchers) {
        this.dispatchers = dispatchers;
    }

    @Operation("Echo")
    public EchoOutput echo(EchoInput input) throws Throwable {
        return (EchoOutput) dispatchers.newDispatcher("EchoService", "Echo").dispatch(this, input);
    }

    public Future<EchoOutput> echoAsync(EchoInput input) throws Throwable {
        return dispatchers.newDispatcher("EchoService", "Echo").dispatchAsync(this, input);
    }

    @Operation("Ping")
    public void ping() throws Throwable {
        dispatchers.newDispatcher("EchoService", "Ping").dispatch(this);
    }

    public static class EchoInput {
        private final String text;

        public EchoInput(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class EchoOutput {
        private final String text;

        public EchoOutput(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Thrown by EchoServer for the input refuse and expected back unwrapped by the caller.
     */
    public static class EchoRefused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public EchoRefused(String message) {
            super(message);
        }
    }
}

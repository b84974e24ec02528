package com.amazon.coral.client;

import com.amazon.coral.metrics.NullMetricsFactory;
import com.amazon.coral.service.ChainComponent;
import com.amazon.coral.service.ChainOrchestrator;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.JobImpl;
import com.amazon.coral.service.RequestImpl;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The service of the HTTP client tests: a JDK server on 127.0.0.1 that counts the requests, keeps
 * the last one and answers each, on a thread of its own, with the status, headers and body set on it,
 * after {@code delayMs}.
 */
public class LocalHttpServer implements AutoCloseable {
    private final HttpServer server;
    public volatile String method;
    public volatile String uri;
    public volatile Headers headers;
    public volatile byte[] body;
    public volatile int status = 200;
    public final Headers replyHeaders = new Headers();
    public volatile byte[] replyBody = new byte[0];
    public volatile long delayMs;
    public final AtomicInteger requests = new AtomicInteger();

    public LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.getResponseHeaders().putAll(replyHeaders);
            exchange.sendResponseHeaders(status, replyBody.length == 0 ? -1 : replyBody.length);
            exchange.getResponseBody().write(replyBody);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * @return a new job, its request carrying no value
     */
    public static Job newJob() {
        return new JobImpl(new RequestImpl(NullMetricsFactory.Default.get().newMetrics()));
    }

    /**
     * Runs the job through the chain and returns it.
     */
    public static Job run(Job job, ChainComponent... chain) throws Exception {
        return new ChainOrchestrator(List.of(chain)).enqueue(job).get();
    }

    @Override
    public void close() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }
}

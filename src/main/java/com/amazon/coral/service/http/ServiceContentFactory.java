/*
 * Pairs a content factory with a service name, logs each request at debug level with that name,
 * and forwards the path unchanged to the wrapped factory.
 */
package com.amazon.coral.service.http;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceContentFactory
        implements ContentFactory {

    private static final Logger log = LogManager.getLogger(ServiceContentFactory.class);

    private final ContentFactory contentFactory;

    private final String service;

    /**
     * Both arguments are required; the name is exposed through getServiceName and is otherwise
     * used only for logging.
     */
    public ServiceContentFactory(ContentFactory contentFactory, String service) {
        if (contentFactory == null) {
            throw new IllegalArgumentException();
        }

        if (service == null) {
            throw new IllegalArgumentException();
        }

        this.contentFactory = contentFactory;
        this.service = service;
    }

    public String getServiceName() { return service; }

    @Override
    public Content newContent(CharSequence path)
            throws IOException {

        if (log.isDebugEnabled()) {
            log.debug("Fetching content for " + service + " " + path);
        }

        // No PathSequence conversion happens here, so the wrapped factory receives the path
        // exactly as given.
        return this.contentFactory.newContent(path);
    }
}

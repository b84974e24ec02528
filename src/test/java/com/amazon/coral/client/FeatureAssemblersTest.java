/*
 * Tests the feature assemblers, each of which turns configuration values, keyed by feature prefix,
 * into the chain components for the client named by KEY. Each test builds a Configuration from a
 * map, so only the listed values are set. Missing or malformed values show how each assembler
 * refuses them.
 */
package com.amazon.coral.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.coral.client.http.CompressionHandler;
import com.amazon.coral.client.http.HttpAuthFeatureAssembler;
import com.amazon.coral.client.http.HttpCompressionFeatureAssembler;
import com.amazon.coral.client.http.KrbAuthSchemeClientHandler;
import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.ChainComponent;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FeatureAssemblersTest {
    private static final ConfigKey KEY = new ConfigKey("EchoClient");

    private static List<? extends ChainComponent> assemble(FeatureAssembler assembler, Map<String, String> values) {
        // Each assembler's id must equal the name in its FeatureInfo annotation.
        assertEquals(assembler.getClass().getAnnotation(FeatureInfo.class).name(), assembler.getId().getId());
        return assembler.assemble(KEY, new Configuration(values));
    }

    @Test
    public void eachAssemblerBuildsItsHandlersFromTheConfiguration() {
        assertTrue(assemble(new HttpEndpointFeatureAssembler(), Map.of("httpEndpoint.url", "http://127.0.0.1:1/"))
                .get(0) instanceof HttpDestinationClientHandler);
        assertTrue(assemble(new InputValidationFeatureAssembler(), Map.of()).get(0) instanceof InputValidationHandler);
        // Input validation is on unless inputValidation.enabled is false, in which case no handler
        // is built.
        assertTrue(assemble(new InputValidationFeatureAssembler(), Map.of("inputValidation.enabled", "false")).isEmpty());
        assertTrue(assemble(new TimeoutFeatureAssembler(), Map.of("timeouts.operationTimeouts.EchoService.Echo", "100"))
                .get(0) instanceof TimeoutHandler);
        CompressionHandler compression = (CompressionHandler) assemble(new HttpCompressionFeatureAssembler(),
                Map.of("httpCompression.contentEncoding", "deflate", "httpCompression.compressionMinSize", "10")).get(0);
        assertEquals("deflate", compression.getContentEncoding());
        assertEquals(10, compression.getMinCompressionSize());
        assertTrue(assemble(new HttpAuthFeatureAssembler(), Map.of("httpAuth.scheme", "Kerberos"))
                .get(0) instanceof KrbAuthSchemeClientHandler);
        // Only the Kerberos scheme yields a handler here; basic yields none.
        assertTrue(assemble(new HttpAuthFeatureAssembler(), Map.of("httpAuth.scheme", "basic")).isEmpty());
    }

    @Test
    public void badValuesAreRefused() {
        try {
            assemble(new HttpEndpointFeatureAssembler(), Map.of());
            fail();
        } catch (FeatureAssemblyException expected) {
            // An endpoint without httpEndpoint.url fails, and the message names the client key.
            assertTrue(expected.getMessage().contains("EchoClient"));
        }
        try {
            assemble(new HttpCompressionFeatureAssembler(), Map.of("httpCompression.compressionMinSize", "big"));
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}

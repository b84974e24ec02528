/*
 * Turns the httpAuth configuration into client handlers. assemble looks up a map keyed by this
 * feature's id and reads its scheme entry. It returns a single KrbAuthSchemeClientHandler only for
 * kerberos, compared case-insensitively; a missing map, a missing scheme or any other scheme
 * yields an empty list.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.client.Feature;
import com.amazon.coral.client.FeatureAssembler;
import com.amazon.coral.client.FeatureInfo;
import com.amazon.coral.client.PredefinedFeatureConstants;
import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.Handler;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This feature assembles handlers for authentication based on the AuthorizationScheme provided.
 */

@FeatureInfo(name = "httpAuth")
public class HttpAuthFeatureAssembler implements FeatureAssembler {

    private static final Logger log = LogManager.getLogger(HttpAuthFeatureAssembler.class);

    public List<Handler> assemble(final ConfigKey configKey, final Configuration configValue) {
        Map<String, String> httpAuthMap = configValue.findMap(getId().getId());

        if (httpAuthMap == null) {
            return Collections.emptyList();
        }

        String scheme = httpAuthMap.get("scheme");

        if (scheme == null) {
            return Collections.emptyList();
        }

        log.debug("httpAuth scheme: " + scheme);

        if (scheme.equalsIgnoreCase("kerberos")) {
            // The kerberos result is a mutable LinkedList built by an anonymous subclass's
            // initializer, unlike the immutable empty lists returned elsewhere.
            return new LinkedList<Handler>() {
                {
                    add(new KrbAuthSchemeClientHandler());
                }
            };
        }

        // Unrecognized schemes such as basic are not rejected; they just add no handlers.
        return Collections.emptyList();
    }

    public Feature.Id getId() {
        return PredefinedFeatureConstants.HTTP_AUTH;
    }

}

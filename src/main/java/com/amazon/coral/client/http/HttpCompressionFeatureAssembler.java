/*
 * Reads three httpCompression settings from the feature configuration and returns a one-element
 * list holding a CompressionHandler built from them. The encodings are passed on as read, even if
 * absent. The minimum size is optional: when present it is parsed and the three-argument
 * constructor is used, otherwise the two-argument constructor is used.
 */
package com.amazon.coral.client.http;

import com.amazon.coral.client.Feature;
import com.amazon.coral.client.FeatureAssembler;
import com.amazon.coral.client.FeatureInfo;
import com.amazon.coral.client.PredefinedFeatureConstants;
import com.amazon.coral.config.ConfigKey;
import com.amazon.coral.config.Configuration;
import com.amazon.coral.service.Handler;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@FeatureInfo(name = "httpCompression")
public class HttpCompressionFeatureAssembler implements FeatureAssembler {
    private static final Logger log = LogManager.getLogger(HttpCompressionFeatureAssembler.class);

    private static final String acceptEncodingKey = "httpCompression.acceptEncoding";
    private static final String contentEncodingKey = "httpCompression.contentEncoding";
    private static final String compressionMinSizeKey = "httpCompression.compressionMinSize";

    @Override
    public List<Handler> assemble(ConfigKey configKey, Configuration configValue) {
        String acceptEncoding = configValue.get(acceptEncodingKey);
        log.debug(acceptEncodingKey + ": " + acceptEncoding);

        String contentEncoding = configValue.get(contentEncodingKey);
        log.debug(contentEncodingKey + ": " + contentEncoding);

        String compressionMinSize = configValue.get(compressionMinSizeKey);
        // Only absence is checked. Text that is not an integer, such as "1k", makes
        // Integer.parseInt throw NumberFormatException out of assemble.
        if (compressionMinSize != null) {
            log.debug(compressionMinSizeKey + ": " + compressionMinSize);
            // The double-brace form creates an anonymous LinkedList subclass whose initializer
            // adds the single handler. The returned list stays mutable.
            return new LinkedList<Handler>() {
                {
                    add(new CompressionHandler(acceptEncoding, contentEncoding,
                            Integer.parseInt(compressionMinSize)));
                }
            };
        }

        return new LinkedList<Handler>() {
            {
                add(new CompressionHandler(acceptEncoding, contentEncoding));
            }
        };
    }

    @Override
    public Feature.Id getId() {
        return PredefinedFeatureConstants.HTTP_COMPRESSION;
    }
}

package com.amazon.coral.client;

/**
 * The ids of the features this library assembles, each its assembler's {@link FeatureInfo} name.
 */
public interface PredefinedFeatureConstants {
    Feature.Id HTTP_ENDPOINT = new Feature.Id("httpEndpoint");
    Feature.Id HTTP_BINDING = new Feature.Id("httpBinding");
    Feature.Id HTTP_COMPRESSION = new Feature.Id("httpCompression");
    Feature.Id HTTP_AUTH = new Feature.Id("httpAuth");
    Feature.Id INPUT_VALIDATION = new Feature.Id("inputValidation");
    Feature.Id TIMEOUTS = new Feature.Id("timeouts.operationTimeouts");
}

package com.amazon.coral.model;

/**
 * Class for sharing constants between classes that have cyclic
 * dependencies.
 */
public class Constants {

    /**
     * Canary canonical class name (used to avoid circular dependency).
     */
    public static final String STREAM_CONTEXT_CLASSNAME = "com.amazon.coral.value.StreamContext";

    /**
     * Canary canonical class name (used to avoid circular dependency).
     */
    public static final String DOCUMENT_CLASSNAME = "com.amazon.coral.serialize.Document";
}

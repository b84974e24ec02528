package com.amazon.coral.serialize;

import java.util.Map;

/**
 * Names a serializer and its parameters, as carried in an envelope.
 */
public class Descriptor {
    private String name;
    private Map<String, String> parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the parameters, or null if none were set
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }
}

package com.amazon.coral.value;

/**
 * A body held as parsed JSON: an org.json {@code JSONObject}, {@code JSONArray} or scalar, or null
 * for no body.
 */
public class JsonValue implements Value {
    private final Object json;

    public JsonValue(final Object json) {
        this.json = json;
    }

    public Object getJson() {
        return json;
    }
}

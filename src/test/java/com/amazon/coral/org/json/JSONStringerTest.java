/*
 * Builds JSON with JSONStringer's chained object, key, value and array calls, and checks both the
 * text and when it becomes available.
 */
package com.amazon.coral.org.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JSONStringerTest {

    @Test
    public void buildsAnObjectAndGivesTextOnlyWhenDone() {
        JSONStringer stringer = new JSONStringer();
        stringer.object().key("a").value(1);
        // The outer object is still open, so no text is available yet.
        assertNull(stringer.toString());
        stringer.key("b").array().value("x").endArray().endObject();
        assertEquals("{\"a\":1,\"b\":[\"x\"]}", stringer.toString());
    }
}

/*
 * Checks SimpleConfigurationRepresentation.fromJson. A two-level JSON tree must equal the same
 * tree built with the factory methods, and text longer than a mebibyte must be refused.
 */
package com.amazon.coral.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SimpleConfigurationRepresentationTest {

    @Test
    public void fromJsonReadsATwoLevelTree() {
        // The orchestrator has one terminal-handler child, whose own children list is empty.
        String json = "{\"className\":\"com.amazon.coral.service.ChainOrchestrator\",\"type\":\"HandlingOrchestrator\","
                + "\"children\":[{\"className\":\"com.amazon.coral.service.AbstractHandler\","
                + "\"type\":\"TerminalHandler\",\"children\":[]}]}";
        assertEquals(SimpleConfigurationRepresentation.ofHandlingOrchestrator(ChainOrchestrator.class,
                SimpleConfigurationRepresentation.ofTerminalHandler(AbstractHandler.class)),
                SimpleConfigurationRepresentation.fromJson(json));
    }

    @Test(expected = IllegalArgumentException.class)
    public void fromJsonRefusesMoreThanOneMebibyte() {
        // 1024 * 1024 + 1 is 1,048,577 characters, one past a mebibyte.
        char[] text = new char[1024 * 1024 + 1];
        Arrays.fill(text, ' ');
        SimpleConfigurationRepresentation.fromJson(new String(text));
    }
}

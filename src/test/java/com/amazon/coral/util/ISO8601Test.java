/*
 * Checks that February 30 is refused with null, while the valid leap day 2020-02-29 parses to a
 * Date.
 */
package com.amazon.coral.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class ISO8601Test {

  @Test
  public void impossibleDateIsNull() {
    assertNull(ISO8601.getDate("2020-02-30"));
    assertEquals(new Date(1582934400000L), ISO8601.getDate("2020-02-29"));
  }
}

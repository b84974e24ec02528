/*
 * Checks how Magic classifies content by its leading bytes, feeding byte arrays through an
 * in-memory stream. Also checks that a URI that cannot be opened yields UNKNOWN.
 */
package com.amazon.coral.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.junit.Test;

public class MagicTest {

  private static Magic.Number of(int... bytes) {
    byte[] b = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      // Each int is narrowed to a byte, so values above 127, such as 0xca, become negative bytes
      // with the same bit pattern.
      b[i] = (byte) bytes[i];
    }
    return Magic.getMagicNumber(URI.create("test:x"), new ByteArrayInputStream(b));
  }

  @Test
  public void tellsKindsFromLeadingBytes() {
    assertEquals(Magic.Number.CLASS, of(0xca, 0xfe, 0xba, 0xbe));
    assertEquals(Magic.Number.ZIP, of(0x50, 0x4b, 0x03, 0x04));
    assertEquals(Magic.Number.XML, of('<', '?', 'x', 'm', 'l'));
    // Any leading '<' counts as XML, not only an XML declaration.
    assertEquals(Magic.Number.XML, of('<', 'd', 'e', 'f'));
    // Three leading bytes before '<' are skipped, and the content still counts as XML.
    assertEquals(Magic.Number.XML, of(0xef, 0xbb, 0xbf, '<', 'a'));
    assertEquals(Magic.Number.UNKNOWN, of('a', 'b', 'c', 'd'));
    // Empty input also gives UNKNOWN rather than an exception.
    assertEquals(Magic.Number.UNKNOWN, of());
  }

  @Test
  public void unreadableUriIsUnknown() {
    assertEquals(Magic.Number.UNKNOWN, Magic.getMagicNumber(URI.create("file:///no/such/file.xml")));
  }
}

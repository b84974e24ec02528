/*
 * Classifies a resource as a Java class file, ZIP archive, XML document or UNKNOWN by reading its
 * first four bytes. The URI variant opens the stream and delegates to the stream variant, which
 * compares the bytes as a big-endian int against fixed signatures and then falls back to an XML
 * check that handles byte-order marks. Errors are logged and give UNKNOWN.
 */
package com.amazon.coral.util;

import java.io.InputStream;
import java.net.URI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Magic {
  
  private static final Logger log = LogManager.getLogger(Magic.class);
  
  public enum Number {
    CLASS,
    ZIP,
    XML,
    UNKNOWN,
  }
  
  public static Number getMagicNumber(URI uri) {
    try {
      return getMagicNumber(uri, uri.toURL().openStream());
    } catch (Throwable t) {
      log.error("Can not scan " + uri, t);
      return Number.UNKNOWN;
    }
  }
  
  public static Number getMagicNumber(final URI uri, InputStream is) {
    Number result = Number.UNKNOWN;
    
    byte[] buf = new byte[4];
    
    try {
      try {
        // The masks below keep negative bytes from sign-extending into higher bits; unmasked,
        // (byte)0xBE becomes -66 and would set every upper bit.
        read(is, 0, 4, buf);
        
        // first four bytes as a big-endian int
        int magic = (((buf[0] << 24) & (~((1 << 24) - 1)))
                     | ((buf[1] << 16) & ( ((1 << 24) - 1) & (~((1 << 16) - 1))))
                     | ((buf[2] << 8) & ((1 << 16) - 1 & ~((1 << 8) - 1)))
                     | (buf[3] & (1 << 8) - 1)
                    );
        
        switch (magic) {
        case 0xcafebabe:
          result = Number.CLASS;
          break;
        case 0x504b0304:
          result = Number.ZIP;
          break;
        case 0x3c3f786d:
          result = Number.XML;
          break;
        default:
          if (isXML(magic, buf, is)) {
            result = Number.XML;
          }
          break;
        }                
      } catch (Throwable e) {
        log.error("Can not read " + uri, e);
      }
    } finally {
      try {
        // Closing in finally shuts the stream even when reading fails; errors from close are
        // ignored.
        is.close();
      } catch (Throwable ignore) {}
    }
    
    return result;
  }
  
  private static boolean isXML(int magic, byte[] buf, InputStream is) throws Throwable {
    // Dropping the low byte lets three-byte signatures match whatever byte follows; bytes EF BB BF
    // 3C give 0xefbbbf00.
    int screenout = magic & ~((1 << 8) - 1);
    
    switch (screenout) {
    case 0xdd736673: // UTF-EBCDIC
    case 0xf7644c00: // UTF-1
    case 0xfbee2800: // BOCU-1
    case 0x0efeff00: // SCSU
    case 0x2b2f7600: // UTF-7
      return false;
    case 0xefbbbf00:
      // UTF-8 BOM, strip it and check the byte after it
      buf[0] = buf[3];
      // buf[0] now holds the first byte after the mark; this refills positions 1 to 3 from the
      // stream.
      read(is, 1, 3, buf);
      break;
    default:
      // Keeps only the top two bytes, so two leading zero bytes hit case 0 and return false.
      screenout &= ~((1 << 16) - 1);
      switch (screenout) {
      case 0:
      case 0xfeff:
      case 0xfffe:
        return false;
      default:
        break;
      }
      break;
    }
    
    // The first content byte must be ASCII '<'.
    switch (buf[0]) {
    case 0x3c:
      return true;
    default:
      return false;
    }
  }
  
  private static boolean read(InputStream is, int off, int len, byte[] buf) throws Throwable {
    // InputStream.read may return fewer bytes than asked, so this loops until len bytes arrive,
    // returning false at end of stream or on a zero-length read.
    for (; len > 0;) {
      int n = is.read(buf, off, len);
      if (n <= 0) {
        return false;
      }
      len -= n;
      off += n;
    }
    return true;
  }


}
